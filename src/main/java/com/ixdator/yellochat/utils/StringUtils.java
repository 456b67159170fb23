/*
 * Static string, date and file-name helpers: null-like checks, plural-form choice from
 * string-array resources, HTML escaping, date and time labels for messages, JID trimming, and
 * extension checks against the media lists in Constants. The static DateFormat instances are
 * shared, so calls that use them take the format object's lock.
 */
package com.ixdator.yellochat.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ixdator.yellochat.data.LogManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jxmpp.util.XmppStringUtils;

public class StringUtils
{

    private StringUtils()
    {
    }

    public static boolean isNotNull( String str )
    {
        return !isNull( str );
    }

    public static boolean isNull( String str )
    {
        // True for null, for the empty string and for the word "null" in any case with surrounding
        // spaces, so " NULL " counts as null.
        return ( TextUtils.isEmpty( str ) || str.toLowerCase().trim().equals( "null" ) ? true : false );
    }

    /**
     * Picks one entry of a string-array resource as the plural form, based on the configured
     * language. Russian, Polish and Czech need exactly three entries to use their rules. Every
     * other case uses entry 0 for exactly 1 and entry 1 otherwise, 0 included, so the array needs
     * at least two entries.
     */
    public static String getQuantityString( Resources resources, int id, long quantity )
    {
        String[] items = resources.getStringArray( id );
        String result;
        String locale = resources.getConfiguration().locale.getLanguage();

        if( "ru".equals( locale ) && items.length == 3 )
        {
            // Russian rule on the last two digits: 21 gives q 21, reduced to 1, so form 0; 12
            // stays 12 and takes form 2; 103 gives 3, so form 1.
            long q = quantity % 100;
            if( q >= 20 )
            {
                q %= 10;
            }
            if( q == 1 )
            {
                result = items[ 0 ];
            } else if( q >= 2 && q < 5 )
            {
                result = items[ 1 ];
            } else
            {
                result = items[ 2 ];
            }
        } else if( "pl".equals( locale ) && items.length == 3 )
        {
            // Polish: 1 is form 0; a last digit of 2 to 4, outside 12 to 14, is form 1 (22 too).
            long q = quantity % 100;
            // Only the exact value 1 takes form 0, so 101 gives q 1, which is not 2 to 4, and
            // falls to form 2.
            result = quantity == 1 ? items[ 0 ] : q % 10 >= 2 && q % 10 <= 4 && ( q < 12 || q > 14 ) ? items[ 1 ] : items[ 2 ];
        } else if( "cs".equals( locale ) && items.length == 3 )
        {
            // Czech looks at the whole number, so 22 takes form 2 here.
            if( quantity == 1 )
            {
                result = items[ 0 ];
            } else if( quantity >= 2 && quantity <= 4 )
            {
                result = items[ 1 ];
            } else
            {
                result = items[ 2 ];
            }

        } else
        {
            result = quantity == 1 ? items[ 0 ] : items[ 1 ];
        }

        return result;
    }

    /**
     * Walks code points rather than chars, so a surrogate pair such as an emoji becomes one
     * decimal reference. Quotes, ampersands and angle brackets become entities, and each newline
     * becomes a line break tag. Characters below 160 are otherwise copied as they are. text must
     * not be null.
     */
    public static String escapeHtml( String text )
    {
        StringBuilder out = new StringBuilder();
        int len = text.length();
        int c;
        for( int i = 0; i < len; i += Character.charCount( c ) )
        {
            c = text.codePointAt( i );
            if( c == '\"' )
            {
                out.append( "&quot;" );
            } else if( c == '&' )
            {
                out.append( "&amp;" );
            } else if( c == '<' )
            {
                out.append( "&lt;" );
            } else if( c == '>' )
            {
                out.append( "&gt;" );
            } else if( c == '\n' )
            {
                out.append( "<br />" );
            } else if( c < 0 || c >= 160 )
            {
                // Everything from code point 160 up is written as a decimal reference, for example
                // é becomes "&#233;".
                out.append( "&#" ).append( c ).append( ';' );
            } else
            {
                out.append( Character.toChars( c ) );
            }

        }
        return out.toString();
    }

    /**
     * Medium date with short time in the default locale; DateFormat is not thread-safe, hence the
     * lock in getDateTimeText.
     */
    private final static DateFormat DATE_TIME = DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.SHORT );

    public static String getDateTimeText( Date timeStamp )
    {
        synchronized( DATE_TIME )
        {
            return DATE_TIME.format( timeStamp );
        }
    }

    /**
     * sOldChar is a regular expression and sNewChar a replacement string, so a dot or a dollar
     * sign keeps its regex meaning.
     */
    public static String getStringReplace( String str, String sOldChar, String sNewChar )
    {
        return str.replaceAll( sOldChar, sNewChar );
    }

    /**
     * Returns the JID local part, such as "alice" from "alice@host/res", only when sChar occurs
     * after the first character. When sChar is missing or at index 0, the input comes back
     * unchanged.
     */
    public static String getStringIndexOf( String str, String sChar )
    {
        int idx = str.indexOf( sChar );
        return idx > 0 ? XmppStringUtils.parseLocalpart( str ) : str;
    }

    /**
     * Cuts at the last occurrence of sChar: "a/b/c" with "/" gives "a/b". A missing sChar, or one
     * only at index 0, leaves the string whole.
     */
    public static String getStringFormatGroup( String str, String sChar )
    {
        int idx = str.lastIndexOf( sChar );
        return idx > 0 ? str.substring( 0, idx ) : str;
    }

    public static boolean getIsDateTime( Date datetime )
    {
        boolean result = false;
        if( datetime != null )
        {
            Calendar midnight = new GregorianCalendar();
            midnight.set( Calendar.HOUR_OF_DAY, 0 );
            midnight.set( Calendar.MINUTE, 0 );
            midnight.set( Calendar.SECOND, 0 );
            midnight.set( Calendar.MILLISECOND, 0 );

            LogManager.e( "StringUtils", "midnight getDay: " + midnight.getTime().getDay() + " time getDay: " + datetime.getDay() );

            // One calendar day back from today's midnight; a null datetime skips all of this and
            // gives false.
            Calendar yesterday = (Calendar) midnight.clone();
            yesterday.add( Calendar.DATE, -1 );

            // True only for a time from yesterday's midnight up to today's.
            if( datetime.getTime() <= midnight.getTimeInMillis() && datetime.getTime() >= yesterday.getTimeInMillis() )
                result = true;
        }
        return result;
    }

    /**
     * Returns "" for a null timestamp; both formats come from the device settings, so the time
     * follows the user's 12 or 24 hour choice.
     */
    public static String getSmartTimeText( Context context, Date timeStamp )
    {
        final String text;

        if( timeStamp == null )
            text = "";
        else
        {
            // Today's midnight in the default time zone; a timestamp exactly equal to it is not
            // after it, so it shows the date.
            Calendar midnight = new GregorianCalendar();
            midnight.set( Calendar.HOUR_OF_DAY, 0 );
            midnight.set( Calendar.MINUTE, 0 );
            midnight.set( Calendar.SECOND, 0 );
            midnight.set( Calendar.MILLISECOND, 0 );

            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat( context );

            // time only for today's messages, date for older ones
            if( timeStamp.getTime() > midnight.getTimeInMillis() )
            {
                synchronized( TIME )
                {
                    LogManager.e( "StringUtils", "time Format: " + timeFormat.format( timeStamp ) );
                    text = timeFormat.format( timeStamp );
                }
            } else
            {
                // Older messages show only the date; the time is formatted for the log line alone.
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat( context );
                LogManager.e( "StringUtils", "date Format: " + dateFormat.format( timeStamp ) + " " + timeFormat.format( timeStamp ) );

                text = dateFormat.format( timeStamp );
            }

        }

        return text;
    }

    private final static DateFormat TIME = new SimpleDateFormat( "H:mm" );

    /**
     * Takes the part after the last slash, then the part after the last dot, so "photos/IMG.JPEG"
     * yields "JPEG". It then tests its lower-case form for any of the first five image entries.
     * The test is by substring, and a name with no dot is tested whole.
     */
    public static boolean extFilesImage(String filename)
    {
        String[] filesname = filename.split( "/" );
        filename = filesname[ filesname.length - 1 ];
        LogManager.e( "ChatMessageAdapter", "extFilesImage filename: " + filename );
        // split takes a regular expression, so the dot is escaped.
        filesname = filename.split( "\\." );
        String extension = filesname[ filesname.length - 1 ];
        LogManager.e( "ChatMessageAdapter", "extFilesImage extension: " + extension );
        boolean result = extension.toLowerCase().contains( Constants.PARSING_MSGITEM_IMAGE[ 0 ] ) || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_IMAGE[ 1 ] )
                || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_IMAGE[ 2 ] ) || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_IMAGE[ 3 ] )
                || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_IMAGE[ 4 ] );

        return result;
    }

    /**
     * Takes the extension itself and tests it by substring against the first nine document
     * entries.
     */
    public static boolean extFilesDoc(String extension)
    {
        boolean result = extension.toLowerCase().contains( Constants.PARSING_MSGITEM_D0CS[ 0 ] ) || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_D0CS[ 1 ] )
                || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_D0CS[ 2 ] ) || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_D0CS[ 3 ] )
                || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_D0CS[ 4 ] ) || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_D0CS[ 5 ] )
                || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_D0CS[ 6 ] ) || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_D0CS[ 7 ] )
                || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_D0CS[ 8 ] );

        return result;
    }

    /**
     * Same substring test against the first eight audio entries.
     */
    public static boolean extFilesAudio(String extension)
    {
        boolean result = extension.toLowerCase().contains( Constants.PARSING_MSGITEM_AUDIOS[ 0 ] ) || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_AUDIOS[ 1 ] )
                || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_AUDIOS[ 2 ] ) || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_AUDIOS[ 3 ] )
                || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_AUDIOS[ 4 ] ) || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_AUDIOS[ 5 ] )
                || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_AUDIOS[ 6 ] ) || extension.toLowerCase().contains( Constants.PARSING_MSGITEM_AUDIOS[ 7 ] );

        return result;
    }
}
