package com.selvoro.globovendassdk;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Day 1 to 31 and month 1 to 12, each with an optional leading zero, and year 1900 to 2099.
     * Group 1 is the day, group 2 the month, group 3 the full year. For example, "5/3/2001"
     * matches.
     */
    private static final String DATE_PATTERN =
            "(0?[1-9]|[12][0-9]|3[01])/(0?[1-9]|1[012])/((19|20)\\d\\d)";

    /**
     * Needs at least two words separated by whitespace, each made of letters; À-ú lets accented
     * letters through. "Maria Silva" matches, "Maria" alone does not.
     */
    private static final String NAME_PATTERN = "^[a-zA-ZÀ-ú]+[\\s][a-zA-ZÀ-ú]+([\\s].*[a-zA-ZÀ-ú]+?)?[\\s]*?$";


    /**
     * Format the date from dd/mm/yyyy to yyyy-mm-dd
     * @param dateString date in dd/mm/yyyy
     * @return Formated date
     * @throws ParseException
     */
    public static String formatDate(String dateString) throws ParseException {
        // Does no checking: the input needs at least two slashes, or the indexing throws
        // ArrayIndexOutOfBoundsException. "01/02/1990" becomes "1990-02-01", and padding is kept
        // as given.
        String[] dateComponents = dateString.split("/");
        return dateComponents[2] + "-" + dateComponents[1] + "-" + dateComponents[0];
    }

    /**
     * Format cellphone from (DDD) XXXXX-XXXX to [DDD, XXXXXXXXX]
     *
     * @param string cell phone
     * @return ddd and number
     */
    public static String[] extractCellphone(String string) {
        if (string != null && !string.isEmpty()) {
            // Expects exactly the "(DDD) XXXXX-XXXX" shape with one space. "(21) 98765-4321" gives
            // ["21", "987654321"], and input with no space throws on result[1].
            String[] result = string.split(" ");
            String ddd = result[0].replace("(", "").replace(")", "").trim();
            String cellphone = result[1].replace("-", "").trim();
            return new String[]{ddd, cellphone};
        }

        // Null or empty input returns an empty array, so callers must check the length before
        // indexing.
        return new String[]{};
    }

    public static boolean isVisible(EditText editText) {
        // Checks the visibility of the parent, not of the field itself, and assumes the parent is
        // a View.
        View layout = (View) editText.getParent();
        return layout.getVisibility() == View.VISIBLE;
    }

    /**
     * Email validator
     *
     * @param email
     * @return true if the parameter pass is valid
     */
    public static boolean isValidEmail(String email) {
        // Well-formed addresses on the Globo domains are still rejected.
        return (email != null && !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches() && !isGloboMail(email));
    }

    public static boolean isGloboMail(String email) {
        // Case-sensitive suffix match; email must not be null.
        return email.endsWith("@selvoro.com") || email.endsWith("@globomail.com");
    }

    /**
     * Name Validator
     *
     * @param name
     * @return true if the parameter pass is valid
     */
    public static boolean isValidName(String name) {
        return (name != null && !name.isEmpty() && Pattern.matches(NAME_PATTERN, name));
    }

    /**
     * Password validator
     *
     * @param password
     * @return true if the parameter pass is valid and if have passed the minimum character of 8 and not pass 15 character
     */
    public static boolean isValidPassword(String password) {
        // Length 8 to 15 inclusive, counted in UTF-16 chars.
        return (password != null && password.length() >= 8 && password.length() <= 15);
    }

    public static boolean isValidPassword(String password, boolean required) {
        // When required is false this is always true, even for null or short input.
        return (password != null && password.length() >= 8 && password.length() <= 15) || !required;
    }

    public static boolean isValidCellphone(String cellphone) {
        // Only the length is checked. A masked "(21) 9876-5432" is exactly 14 characters.
        return (cellphone != null && cellphone.length() >= 14);
    }

    public static boolean isValidCellphoneEmpty(String cellphone) {
        // True only for a non-null empty string.
        return (cellphone != null && cellphone.isEmpty());
    }


    /**
     * Verifica a validade da data.
     *
     * @param date Data no formato dd/mm/aaaa
     * @return boolean se a data for válida
     */
    public static boolean isValidDate(String date) {

        // A null date throws from matcher.
        Pattern p = Pattern.compile(DATE_PATTERN);
        Matcher m = p.matcher(date);
        if (!m.matches()) return false;

        m.reset();
        if (!m.find()) return false;

        String day = m.group(1);
        String month = m.group(2);
        int year = Integer.parseInt(m.group(3));

        // Months are compared as text because both "4" and "04" forms pass the pattern.
        if (day.equals("31") && (month.equals("4") || month.equals("6") || month.equals("9") ||
                month.equals("11") || month.equals("04") || month.equals("06") ||
                month.equals("09"))) {
            return false; // Only 1, 3, 5, 7, 8, 10, 12 have 31 days
        } else if (month.equals("2") || month.equals("02")) {
            // Leap years are taken as any year divisible by 4: 29/02/2000 passes, 29/02/2001
            // fails.
            if (year % 4 == 0) {
                return !(day.equals("30") || day.equals("31"));
            } else {
                return !(day.equals("29") || day.equals("30") || day.equals("31"));
            }
        }

        return true; // Se não for dia 31 ou anos bissextos;
    }

}
