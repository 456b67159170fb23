package com.ixdator.yellochat.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Rupiah amounts as shown after "Rp.": dots group the thousands, e.g. 15000 gives "15.000".
 */
public class CurrencyFormatUtils {

    public static String formatCurrency(double amount) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        DecimalFormat format = new DecimalFormat("#,##0", symbols);
        return format.format(amount);
    }
}
