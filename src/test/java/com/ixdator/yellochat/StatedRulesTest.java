/*
 * Exercises helper rules in the ways their callers rely on, under Robolectric against the real
 * application. Covers intent segments, preference writes, error text, plural selection, date
 * checks, country codes, permission and package queries, and image loader caching. Each test sets
 * up its own inputs in place.
 */
package com.ixdator.yellochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixdator.lib.countrycode1.CountryCode;
import com.ixdator.yellochat.data.Prefferences;
import com.ixdator.yellochat.data.intent.BaseAccountIntentBuilder;
import com.ixdator.yellochat.data.intent.BaseIntentBuilder;
import com.ixdator.yellochat.data.intent.EntityIntentBuilder;
import com.ixdator.yellochat.data.model.JSONError;
import com.ixdator.yellochat.service.VolleyImageManager;
import com.ixdator.yellochat.ui.activity.AccountAdd;
import com.ixdator.yellochat.ui.activity.ChatViewer;
import com.ixdator.yellochat.ui.helper.OrbotHelper;
import com.ixdator.yellochat.ui.helper.PermissionsRequester;
import com.ixdator.yellochat.utils.CustomImageLoader;
import com.ixdator.yellochat.utils.StringUtils;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The small rules that helper classes state, checked as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class StatedRulesTest {

    /**
     * The Robolectric application, used as the context and as the source of shadows for packages
     * and permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void intentBuildersCarryAccountUserAndAcceptAsSegments() {
        // Account, user and accept are set on the builder and read back through the static
        // getters.
        Intent intent = new EntityIntentBuilder(app, ChatViewer.class).setAccount("6281@ec1.chat.example")
                .setUser("room@conference.ec1.messenger.example/nick").setAccept("true").build();
        assertEquals(ChatViewer.class.getName(), intent.getComponent().getClassName());
        assertEquals("6281@ec1.chat.example", EntityIntentBuilder.getAccount(intent));
        assertEquals("room@conference.ec1.messenger.example/nick", EntityIntentBuilder.getUser(intent));
        assertEquals("true", EntityIntentBuilder.getAccept(intent));
        Intent plain = new BaseIntentBuilder<>(app, null).build();
        assertNull(plain.getComponent());
        assertNull(BaseAccountIntentBuilder.getAccount(plain));
        try {
            // Setting a user without an account must throw IllegalStateException at build time.
            new EntityIntentBuilder(app, ChatViewer.class).setUser("6282@ec1.chat.example").build();
            throw new AssertionError("a user without a first segment must throw");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void prefferencesKeepValuesThatAZeroOrNullWouldClear() {
        Prefferences prefferences = Prefferences.getSharedPref(app);
        // Saving 0 after 1, and null after a jid, must not overwrite the stored values, so the
        // reads below still return 1 and the jid.
        prefferences.saveSyncFirstTime(1);
        prefferences.saveSyncFirstTime(0);
        prefferences.saveAccountJid("6281@ec1.chat.example");
        prefferences.saveAccountJid(null);
        assertEquals(1, Prefferences.getSharedPref(app).getSyncFirstTime());
        assertEquals("6281@ec1.chat.example", Prefferences.getSharedPref(app).getAccountJid());
        // removeAccount is what clears them: afterwards the count reads 0 and the jid reads empty.
        prefferences.removeAccount();
        assertEquals(0, Prefferences.getSharedPref(app).getSyncFirstTime());
        assertEquals("", Prefferences.getSharedPref(app).getAccountJid());
    }

    @Test
    public void jsonErrorJoinsItsDetails() {
        // With a details object, the error and each detail value are concatenated in order:
        // invalid, then taken, then short. Without details only the error text is returned, and an
        // empty input gives null.
        assertEquals("invalidtakenshort", JSONError.createErrorFromString(
                "{\"error\":\"invalid\",\"details\":{\"email\":\"taken\",\"password\":\"short\"}}").toString());
        assertEquals("Validation code expired", JSONError.createErrorFromString(
                "{\"success\":0,\"error\":\"Validation code expired\"}").toString());
        assertNull(JSONError.createErrorFromString(""));
    }

    @Test
    public void quantityStringsFollowTheLocale() {
        // forms replaces every string array with the given words, so the returned word shows which
        // plural category was chosen. In Russian, 21 is one, 104 is few and 12 is many.
        Resources ru = forms("ru", "one", "few", "many");
        assertEquals("one", StringUtils.getQuantityString(ru, 0, 21));
        assertEquals("few", StringUtils.getQuantityString(ru, 0, 104));
        assertEquals("many", StringUtils.getQuantityString(ru, 0, 12));
        Resources pl = forms("pl", "one", "few", "many");
        assertEquals("few", StringUtils.getQuantityString(pl, 0, 3));
        assertEquals("few", StringUtils.getQuantityString(pl, 0, 22));
        // When only two forms are supplied for Russian, 21 is expected to yield the second one,
        // other.
        assertEquals("other", StringUtils.getQuantityString(forms("ru", "one", "other"), 0, 21));
        // English picks one only for 1, so 0 falls to other.
        Resources en = forms("en", "one", "other");
        assertEquals("one", StringUtils.getQuantityString(en, 0, 1));
        assertEquals("other", StringUtils.getQuantityString(en, 0, 0));
    }

    @Test
    public void yesterdayIsTheCalendarDayBeforeToday() {
        Calendar day = Calendar.getInstance();
        // Noon keeps the day shifts away from midnight, so each add lands on the intended calendar
        // day.
        day.set(Calendar.HOUR_OF_DAY, 12);
        // One day back is yesterday and must count; eight days back, and then today again, must
        // not.
        day.add(Calendar.DATE, -1);
        assertTrue(StringUtils.getIsDateTime(day.getTime()));
        day.add(Calendar.DATE, -7);
        assertFalse(StringUtils.getIsDateTime(day.getTime()));
        day.add(Calendar.DATE, 8);
        assertFalse(StringUtils.getIsDateTime(day.getTime()));
    }

    /** The app's resources in the given language, answering the given forms for any array. */
    private Resources forms(String language, String... forms) {
        Resources base = app.getResources();
        Configuration configuration = new Configuration(base.getConfiguration());
        configuration.setLocale(new Locale(language));
        // Resources in the requested locale whose getStringArray ignores the id and returns the
        // forms, so the id 0 passed in the tests needs no real resource.
        return new Resources(base.getAssets(), base.getDisplayMetrics(), configuration) {
            @Override
            public String[] getStringArray(int id) {
                return forms;
            }
        };
    }

    @Test
    public void countryCodeByMccAsAccountAddTakesIt() {
        // Lookups by mobile country code: 510 gives 62 and Indonesia, 370 points to a list entry
        // with code 1849, and the unknown 999 gives 0 as the code and -1 as the index.
        CountryCode countryCode = new CountryCode();
        assertEquals(62, countryCode.getCountryCode(510));
        assertEquals("Indonesia", countryCode.getCountryCodeList().get(countryCode.getCountryCodeIndex(510)).getCountry());
        assertEquals(1849, countryCode.getCountryCodeList().get(countryCode.getCountryCodeIndex(370)).getCode());
        assertEquals(0, countryCode.getCountryCode(999));
        assertEquals(-1, countryCode.getCountryCodeIndex(999));

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // AccountAdd fills the field from the SIM operator: 50212 gives 60, while the unknown
        // prefix in 99901 gives 62.
        shadowOf(telephony).setSimOperator("50212");
        assertEquals("60", countryCodeField());
        shadowOf(telephony).setSimOperator("99901");
        assertEquals("62", countryCodeField());
    }

    private static String countryCodeField() {
        // Builds a fresh AccountAdd each time, so it reads the SIM operator that was just set.
        AccountAdd add = Robolectric.buildActivity(AccountAdd.class).setup().get();
        return ((EditText) add.findViewById(R.id.edCountryCode)).getText().toString();
    }

    @Test
    public void orbotAndPermissionsAnswerFromThePackageManager() {
        // The package named by OrbotHelper.URI_ORBOT is absent at first and counts as installed
        // once the shadow package manager lists it.
        assertFalse(OrbotHelper.isOrbotInstalled());
        PackageInfo orbot = new PackageInfo();
        orbot.packageName = OrbotHelper.URI_ORBOT;
        shadowOf(app.getPackageManager()).installPackage(orbot);
        assertTrue(OrbotHelper.isOrbotInstalled());

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Without the storage grant, the request returns false and passes request code 7 to the
        // activity.
        assertFalse(PermissionsRequester.requestFileWritePermission(activity, 7));
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(PermissionsRequester.hasFileWritePermission());
        // A framework fragment attached with commitNow, so that its permission request goes
        // through the host activity.
        android.app.Fragment fragment = new android.app.Fragment(); // as Verification asks
        activity.getFragmentManager().beginTransaction().add(fragment, "verification").commitNow();
        assertFalse(PermissionsRequester.requestReadPhoneStatePermission(fragment, 1));
        // The fragment's request shows up as a started activity whose permission-names extra holds
        // READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getNextStartedActivityForResult()
                .intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, the request returns true at once and hasFileWritePermission agrees.
        assertTrue(PermissionsRequester.requestFileWritePermission(activity, 8));
        assertTrue(PermissionsRequester.hasFileWritePermission());
        assertTrue(PermissionsRequester.isPermissionGranted(new int[]{PackageManager.PERMISSION_GRANTED}));
        assertFalse(PermissionsRequester.isPermissionGranted(new int[]{PackageManager.PERMISSION_DENIED}));
        // An empty result array counts as not granted.
        assertFalse(PermissionsRequester.isPermissionGranted(new int[0]));
    }

    @Test
    public void imageLoadersAnswerBitmapsFromTheCdnAndTheirCache() {
        Bitmap[] loaded = new Bitmap[2];
        // Loads one URL through the Volley manager and another through the shared loader, filling
        // slots 0 and 1.
        VolleyImageManager.getImageLoaderWithContext(app).get("http://cdn.messenger.example/a.png", listener(loaded, 0));
        ImageLoader shared = CustomImageLoader.getInstance(app).getImageLoader();
        // getInstance hands back the same loader on every call.
        assertSame(shared, CustomImageLoader.getInstance(app).getImageLoader());
        shared.get("http://cdn.messenger.example/b.png", listener(loaded, 1));
        TestSupport.waitFor("both images", () -> loaded[0] != null && loaded[1] != null);
        // Asking again for a URL that is already loaded must return the stored bitmap object
        // itself.
        ImageLoader.ImageContainer cached = shared.get("http://cdn.messenger.example/b.png", listener(new Bitmap[1], 0));
        assertSame(loaded[1], cached.getBitmap());
    }

    private static ImageLoader.ImageListener listener(Bitmap[] into, int index) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    into[index] = response.getBitmap();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any load error fails the test; responses without a bitmap are ignored.
                throw new AssertionError(error);
            }
        };
    }
}
