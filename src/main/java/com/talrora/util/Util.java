/*
 * Static helpers with no state, used across screens: input checks for email, phone and postal
 * codes, trimmed text from views, switching fields to masked input, and date handling. The date
 * helpers parse with SimpleDateFormat in the default locale and time zone. They then reformat,
 * return epoch milliseconds as a string, compute an age in whole years, or turn the gap to the
 * current time into a phrase such as "3 hours ago". getElapsedTime builds on getTimeInMillis, and
 * compareWithCurrentDate builds on the chain of toSeconds through toYears. Most parse failures are
 * caught and printed, and the method then returns null, an empty string or the input instead of
 * throwing.
 */
package com.talrora.util;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    public static boolean isValidEmail(String target) {
        boolean flag = false;
        String email = target.trim();
        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            flag = true;
        }
        return flag;
    }

    public static boolean isValidUsPhoneNumber(String target) {
        boolean flag = false;
        String number = target.trim();

        // Accepts any trimmed string of 10 or 11 characters; the characters themselves are not
        // examined.
        if (!TextUtils.isEmpty(number) && (number.length() == 10 || number.length() == 11)) {
            flag = true;
        }
        return flag;
    }


    /**
     * Trimmed so that leading and trailing blanks never count as input; a field of only spaces
     * returns "".
     */
    public static String getText(EditText text) {
        return text.getText().toString().trim();
    }

    /**
     * The typeface is reset after switching to a password input type so the field keeps the
     * default font.
     */
    public static void setPasswordView(EditText password) {
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setTypeface(Typeface.DEFAULT);

    }

    /**
     * Sets a numeric keypad with masked digits; the typeface is reset as in setPasswordView.
     */
    public static void setPasscodeView(EditText password) {
        password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        password.setTypeface(Typeface.DEFAULT);

    }

    public static String getText(TextView text) {
        return text.getText().toString().trim();
    }

    /**
     * Parses sourceDate with sourceFormat and reformats it with targetformat, e.g. "yyyy-MM-dd"
     * input reformatted as "dd/MM/yyyy". An unparsable date returns null; a bad pattern string
     * throws, because only ParseException is caught.
     */
    public static String dateFormat(String sourceDate, String sourceFormat, String targetformat) {
        SimpleDateFormat sourceformatter = new SimpleDateFormat(sourceFormat);

        Date date = null;
        String Newdate = null;
        try {
            date = sourceformatter.parse(sourceDate);
            SimpleDateFormat targetformatter = new SimpleDateFormat(targetformat);
            Newdate = targetformatter.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Newdate;
    }

    /**
     * Formats an epoch-millisecond value with the given pattern in the default time zone; the
     * Calendar step only converts the long to a Date.
     */
    public static String formatDate(long time,String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatter.format((calendar.getTime()));
    }

    /**
     * Fixed conversion from a zone-less timestamp in yyyy-MM-dd'T'HH:mm:ss form to MM/dd/yyyy. Any
     * failure, including null input, gives an empty string.
     */
    public static String formateDate(String dateString) {
        String resultDate = "";
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                    Locale.getDefault()).parse(dateString);
            SimpleDateFormat dateFormatter = new SimpleDateFormat(
                    "MM/dd/yyyy", Locale.getDefault());
            resultDate = dateFormatter.format(date);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return resultDate;
    }

    /**
     * Returns the parsed instant as a decimal string of epoch milliseconds, or "" when parsing
     * fails; getElapsedTime uses that empty string as its failure signal.
     */
    public static String getTimeInMillis(String date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date mDate = null;
        try {
            mDate = sdf.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String dateMillis = "";
        if (mDate != null) {
            dateMillis = "" + mDate.getTime();
        }

        return dateMillis;
    }

    /**
     * Expects dd-MM-yyyy; if parsing fails, dateOfBirth keeps the current time, so the result is
     * "0".
     */
    public static String ageCalcuate(String dob) {
        Calendar dateOfBirth = Calendar.getInstance();
        try {
            Date date =
                    new SimpleDateFormat("dd-MM-yyyy",
                            Locale.getDefault()).parse(dob);
            dateOfBirth.setTime(date);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        Calendar today = Calendar.getInstance();
        // Starts from the difference in calendar years and subtracts one when this year's birthday
        // has not yet come. Born on day 15 of month 6 with today being day 10 of month 6, the
        // result is the year gap minus one.
        int age = ((today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR)));
        if ((today.get(Calendar.MONTH) < dateOfBirth.get(Calendar.MONTH)))
            age--;
        else if ((today.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH))
                && (today.get(Calendar.DAY_OF_MONTH) < dateOfBirth
                .get(Calendar.DAY_OF_MONTH))) {
            age--;

        }
        String dobyears = String.valueOf(age);
        return dobyears;
    }

    /**
     * Renders the gap between a parsed date and now in the largest unit that fits; integer
     * division truncates each count.
     */
    public static String getElapsedTime(String date, String pattern) {
        String time = "";
        // If the date does not parse, getTimeInMillis returns "" and no elapsed time is shown.
        String thenMillis = getTimeInMillis(date, pattern);
        if (thenMillis.isEmpty())
            return time;
        long thenTime = Long.parseLong(thenMillis);
        long nowTime = System.currentTimeMillis();
        long timeDiff = nowTime - thenTime;
        long second = 1000;
        long minute = second * 60;
        long hour = minute * 60;
        long day = hour * 24;
        // A month is taken as 30 days, and there is no year unit, so a gap of 400 days shows as
        // "13 months ago".
        long month = day * 30;


        // Units are tried largest first. A gap of 90 minutes fails the month and day checks and
        // gives 5400000 / 3600000 = 1, so "1 hour ago".
        if ((timeDiff / month) >= 1) {
            timeDiff = timeDiff / month;
            if (timeDiff == 1) {
                time = timeDiff + " month ago";

            } else {
                time = timeDiff + " months ago";
            }
        } else if ((timeDiff / day) >= 1) {
            timeDiff = timeDiff / day;
            if (timeDiff == 1) {
                time = timeDiff + " day ago";
            } else {
                time = timeDiff + " days ago";
            }
        } else if ((timeDiff / hour) >= 1) {
            timeDiff = timeDiff / hour;
            if (timeDiff == 1) {
                time = timeDiff + " hour ago";
            } else {
                time = timeDiff + " hours ago";
            }
        } else if ((timeDiff / minute) >= 1) {
            timeDiff = timeDiff / minute;
            if (timeDiff == 1) {
                time = timeDiff + " minute ago";
            } else {
                time = timeDiff + " minutes ago";
            }
        } else {
            timeDiff = timeDiff / second;
            time = timeDiff + " seconds ago";
        }
        return time;
    }


    /**
     * Puts the gap between date1 and now into one of several phrases; a null date returns an empty
     * string.
     */
    public static String compareWithCurrentDate(Date date1) {

        long ONE_MINUTE = 60000;
        long ONE_HOUR = ONE_MINUTE * 60;
        long ONE_DAY = ONE_HOUR * 24;

        String Result = "";
        if (date1 != null) {
            Calendar aGMTCalendar = Calendar.getInstance(TimeZone
                    .getTimeZone("GMT"));
            // Epoch milliseconds do not depend on the calendar's time zone, so the GMT calendar
            // gives the same current instant as the system clock.
            long currentDateInMillis = aGMTCalendar.getTimeInMillis();
            long dateFrom = date1.getTime();
            long delta = currentDateInMillis - dateFrom;

            if (delta < 1 * ONE_MINUTE) {
                Result = "one second ago";
            } else if (delta < 2 * ONE_MINUTE) {
                Result = "one minute ago";
            } else if (delta < 60 * ONE_MINUTE) {
                // Covers 2 to 59 minutes: a delta of 150000 ms gives 150 seconds / 60 = 2, so "2
                // minutes ago".
                long minutes = toMinutes(delta);

                Result = minutes + " minutes ago";

            } else if (delta < 90 * ONE_MINUTE) {
                Result = "one hour ago";
            } else if (delta < 24 * ONE_HOUR) {
                // From 90 minutes to under 24 hours, whole hours are shown: 5.5 hours gives "5
                // hours ago".
                long hours = toHours(delta);
                Result = hours + " hours ago";

            } else if (delta < 366 * ONE_DAY) {
                // Under 366 days, the count is given in days with a short "d" suffix: 45 days
                // gives "45d ago".
                long days = toDays(delta);
                Result = days + "d ago";

            } else {
                // toYears counts 30-day months and 12-month years, so a year here is 360 days. 730
                // days gives 24 months and then 2 years, "2 years ago"; 366 to 719 days yields 1
                // and reads "one year ago".
                long year = toYears(delta);

                Result = (year <= 1) ? "one year ago"
                        : year + " years ago";
            }


        }
        return Result;

    }

    /**
     * Each conversion divides the previous one and truncates at every step, so all results round
     * down.
     */
    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 12L;
    }


    /**
     * Builds a 12-hour clock label from a 24-hour hour and a minute, padding single-digit minutes:
     * (14, 5) gives "2:05PM", (12, 30) gives "12:30PM" and (9, 0) gives "9:00AM".
     */
    private static String getFormattedTime(int hour, int min) {
        String time = null;
        String minute = null;

        if (min >= 0 && min < 10)
            minute = "0" + min;
        else
            minute = "" + min;


        if (hour > 12) {
            time = (hour - 12) + ":" + minute + "PM";
        } else if (hour < 12) {
            time = hour + ":" + minute + "AM";
        } else if (hour == 12) {
            time = hour + ":" + minute + "PM";
        }

        return time;
    }

    public static void disableSoftInputFromAppearing(EditText editText) {
        // On HONEYCOMB and later, the raw input type is set and the text is made selectable;
        // earlier versions get TYPE_NULL and stay focusable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTextIsSelectable(true);
        } else {
            editText.setRawInputType(InputType.TYPE_NULL);
            editText.setFocusable(true);
        }
    }

    /**
     * Uppercases only the first character and leaves the rest unchanged: "hello World" gives
     * "Hello World"; null or empty input gives "".
     */
    public static String capitalizeFirstLetter(String original) {
        String capsString = "";
        if (original != null && original.length() > 0) {
            capsString = original.substring(0, 1).toUpperCase() + original.substring(1);
        }
        return capsString;
    }

    /**
     * Tests if the substring "what" occurs in "src". The same as
     * {@link String#contains(CharSequence)} except this is case insensitive.
     *
     * @param src  the string to be searched
     * @param what the string to found
     * @return whether the substring was found in the string
     */
    public static boolean containsIgnoreCase(String src, String what) {
        final int length = what.length();
        if (length == 0) {
            return true; // Empty string is contained
        }

        final char firstLo = Character.toLowerCase(what.charAt(0));
        final char firstUp = Character.toUpperCase(what.charAt(0));

        // Scans start positions from the last place where what can fit, down to 0; if src is
        // shorter than what, the loop never runs and false is returned.
        for (int i = src.length() - length; i >= 0; i--) {
            // Quick check before calling the more expensive regionMatches() method:
            final char ch = src.charAt(i);
            if (ch != firstLo && ch != firstUp) {
                continue;
            }

            if (src.regionMatches(true, i, what, 0, length)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Asks the platform Geocoder for up to five matches and returns the first one as "lat,lng".
     * Any exception is caught and gives an empty string.
     */
    public static String getLatitudeAndLongitudeFromGoogleMapForAddress(Context context, String addressval) {
        String addressString = addressval;
        Geocoder coder = new Geocoder(context, Locale.getDefault());
        List<Address> address;
        String locationLongAndLat = "";
        try {
            // May throw an IOException
            address = coder.getFromLocationName(addressString, 5);
            if (address == null) {
                Log.d("Address", "############Address not correct #########");
            }
            // Only the first match is used; an empty or null list makes this line throw, and the
            // catch below turns that into the empty result.
            Address location = address.get(0);
            Log.d("Address long and latitude", "Address Latitude : " + location.getLatitude() + "Address Longitude : " + location.getLongitude());

            locationLongAndLat = location.getLatitude() + "," + location.getLongitude();
        } catch (Exception ex) {

            Log.d("Error", "MY_ERROR : ############Address Not Found");

        }
        return locationLongAndLat;
    }

    /**
     * Picks a pattern by country name, compared case-insensitively. Any other country leaves an
     * empty pattern, which matches only an empty string. An empty trimmed target is rejected
     * first, so the result is then false.
     */
    public static boolean isValidUsandCanadainZipcode(String target, String country) {

        List<String> zipcode = new ArrayList<String>();
        zipcode.add(target);
        Pattern pattern;
        Matcher matcher;

        String zipCodePattern = "";

        if (country.equalsIgnoreCase("united states")) {

            // Five digits with an optional hyphen and four more, e.g. "12345" or "12345-6789".
            zipCodePattern = "^[0-9]{5}(?:-[0-9]{4})?$";
        } else if (country.equalsIgnoreCase("canada")) {
            // Letter, digit, letter, an optional space, then digit, letter, digit, e.g. "K1A 0B1".
            // The lookahead rejects D, F, I, O, Q or U anywhere, and the first letter cannot be W
            // or Z; lowercase letters do not match.
            zipCodePattern = "^(?!.*[DFIOQU])[A-VXY][0-9][A-Z] ?[0-9][A-Z][0-9]$";
        }

        pattern = Pattern.compile(zipCodePattern);

        boolean flag = false;
        String zipcodeString = target.trim();
        if (!TextUtils.isEmpty(zipcodeString)) {
            // The list holds only target, untrimmed, so leading or trailing spaces make the match
            // fail even though the emptiness check trims.
            for (String mZipCode : zipcode) {
                matcher = pattern.matcher(mZipCode);
                flag = matcher.matches();

            }
        }
        return flag;
    }

    public static ArrayList<String> getTextList(TextView text) {
        ArrayList<String> textListArray = new ArrayList<>();
        // Splits on commas and drops the whitespace around them: "a , b,c" gives [a, b, c]. An
        // empty view gives a list holding one empty string.
        String[] textArray = text.getText().toString().trim().split("\\s*,\\s*");
        for (String val : textArray) {
            textListArray.add(val);
        }
        return textListArray;
    }

    public static String getDisplayName(String firstName, String lastName) {
        // Example: ("Ann", "lee") gives "Ann L". An empty or missing lastName gives no initial.
        String name = firstName + " " + (TextUtils.isEmpty(lastName) ? "" : lastName.substring(0, 1).toUpperCase());
        return name;
    }


    /**
     * Performs the same conversion as dateFormat with the arguments reordered, but a failed parse
     * returns fromDate unchanged instead of null.
     */
    public static String convertDateFormat(String sourceFormat, String targetformat, String fromDate) {
        SimpleDateFormat form = new SimpleDateFormat(sourceFormat);

        Date date = null;
        try {
            date = form.parse(fromDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat postFormater = new SimpleDateFormat(targetformat);

        // A date that does not parse is shown as it is given.
        String newDateStr = date == null ? fromDate : postFormater.format(date);
        return newDateStr;

    }
}
