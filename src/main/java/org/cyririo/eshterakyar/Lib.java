package org.cyririo.eshterakyar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Helpers shared by the screens: network state, snackbar messages, digits, amounts and fonts.
 */
public class Lib {
    private static final int ERROR_COLOR = Color.rgb(186, 0, 0);
    private static final int INFO_COLOR = Color.rgb(94, 91, 9);
    private static final int WARNING_COLOR = Color.rgb(255, 94, 19);

    public static boolean isNetworkReachable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void bottomErrorMessage(View parent, String message) {
        bottomMessage(parent, message, ERROR_COLOR);
    }

    public static void bottomInfoMessage(View parent, String message) {
        bottomMessage(parent, message, INFO_COLOR);
    }

    public static void bottomWarningMessage(View parent, String message) {
        bottomMessage(parent, message, WARNING_COLOR);
    }

    /**
     * Styled like the screens' own snackbars: coloured background, white right-to-left text in
     * the app's light font.
     */
    private static void bottomMessage(View parent, String message, int color) {
        Snackbar snackbar = Snackbar.make(parent, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(color);
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        textView.setTypeface(Master.MAIN_FONT_LIGHT);
        snackbar.show();
    }

    /**
     * Latin digits to Persian digits; other characters are kept.
     */
    public static String persianNumber(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            builder.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + (c - '0')) : c);
        }
        return builder.toString();
    }

    /**
     * Persian and Arabic-Indic digits to Latin digits; other characters are kept.
     */
    public static String englishNumber(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '\u06F0' && c <= '\u06F9') {
                builder.append((char) ('0' + (c - '\u06F0')));
            } else if (c >= '\u0660' && c <= '\u0669') {
                builder.append((char) ('0' + (c - '\u0660')));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Groups the thousands with commas, in Latin digits: "1234567" and "1,234,567" both give
     * "1,234,567". Text that holds no whole number is returned as it is.
     */
    public static String formatAmount(String amount) {
        String number = englishNumber(amount).replaceAll("[,\u066C\\s\"]", "");
        if (number.contains(".")) {
            number = number.substring(0, number.indexOf('.'));
        }
        if (!number.matches("-?\\d+")) {
            return amount;
        }
        return String.format(Locale.US, "%,d", new BigInteger(number));
    }

    /**
     * A typed amount as a number, its grouping commas stripped: "1,250,000" gives 1250000. Text
     * that is no whole number, or one too long for a long, gives 0.
     */
    public static long parseAmount(String amount) {
        try {
            return Long.parseLong(amount.replaceAll(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setLightFont(ViewGroup viewGroup) {
        setFont(viewGroup, Master.MAIN_FONT_LIGHT);
    }

    public static void setBoldFont(ViewGroup viewGroup) {
        setFont(viewGroup, Master.MAIN_FONT_BOLD);
    }

    private static void setFont(ViewGroup viewGroup, Typeface font) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(font);
            } else if (child instanceof ViewGroup) {
                setFont((ViewGroup) child, font);
            }
        }
    }

    public static void errorTextView(TextView textView) {
        textView.setTextColor(ERROR_COLOR);
        textView.setVisibility(View.VISIBLE);
    }

    public static void successTextView(TextView textView) {
        textView.setTextColor(INFO_COLOR);
        textView.setVisibility(View.VISIBLE);
    }

    public static class URLChecker {
        public interface UrlCheckCallback {
            void onResult(boolean available);
        }

        /**
         * Blocks on the network, so call it off the main thread. The URL counts as available when
         * it answers with a 2xx status; the callback runs on the main thread.
         */
        public static void isUrlAvailable(String url, UrlCheckCallback callback) {
            boolean available;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                int responseCode = connection.getResponseCode();
                connection.disconnect();
                available = responseCode >= 200 && responseCode < 300;
            } catch (Exception e) {
                e.printStackTrace();
                available = false;
            }
            final boolean result = available;
            Master.HANDLER.post(() -> callback.onResult(result));
        }
    }
}
