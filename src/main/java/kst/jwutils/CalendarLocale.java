/*
 * Static date helpers built on Calendar and SimpleDateFormat, mostly around the "yyyy-MM-dd" text
 * form with English locale. Each call creates its own formatter and calendar, so no state is
 * shared between calls or threads. The int variants of getCurrentDate and getDayOfYearToDate
 * format text, strip one leading zero and parse the rest. The int overload of
 * isDatePastInCurrentYear builds a padded string for the string overload, which hands January 1
 * and today to isWithinRange. The two month-name methods pick a comma-separated list by language
 * code and split it into an array.
 */
package kst.jwutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarLocale {
    public static int getCurrentYear() {
        // Read from a fresh Calendar in the default time zone and locale, so the year can differ
        // from UTC near midnight on December 31.
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Integer division truncates, so 1420070399999 ms becomes 1420070399 s.
     */
    public static long getCurrentDateTimeInSecond() {
        return System.currentTimeMillis() / 1000L;
    }

    public static String getCurrentDate(String format) {

        // Locale.ENGLISH fixes the language of any month or weekday names the pattern asks for,
        // such as "MMM" or "EEE".
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        Date date = new Date();
        return sdf.format(date);
    }

    public static int getCurrentDateInt(String format) {
        // Strips at most one leading zero, then parses; e.g. pattern "MM" in March gives "03",
        // then "3", then 3. The formatted text must be all digits and fit in an int, as "yyyyMMdd"
        // does, or parseInt throws NumberFormatException.
        return Integer.parseInt(getCurrentDate(format).replaceFirst("^0", ""));
    }

    /*
     * example: CalendarLocale.getNextDate("2015-1-31");
     */
    public static String getNextDate(String inputDate) {
        // The same formatter parses the input and formats the result, so the output always has the
        // "yyyy-MM-dd" shape.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        try {
            // If parsing fails, the result is "", not a date.
            // Single-digit parts such as "2015-1-31" are accepted, and the output is zero-padded:
            // "2015-02-01".
            cal.setTime(df.parse(inputDate));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        // Adding to DAY_OF_MONTH carries into month and year, so "2015-12-31" becomes
        // "2016-01-01". The default lenient parser also lets "2015-02-30" through as March 2, so
        // the result is "2015-03-03".
        cal.add(Calendar.DAY_OF_MONTH, 1);
        String nextDate = df.format(new Date(cal.getTimeInMillis()));
        return nextDate;
    }

    /*
     * example: CalendarLocale.getDate("2008-03-09")
     */
    public static int[] getDate(String inputDate) {
        // Works on the raw text with no date check: "2008-03-09" gives {2008, 3, 9}. Fewer than
        // three dash-separated parts throws ArrayIndexOutOfBoundsException, and a non-numeric part
        // throws NumberFormatException.
        int date[] = new int[3];
        String d[] = inputDate.split("-");
        date[0] = Integer.parseInt(d[0]); // year
        date[1] = Integer.parseInt(d[1]); // month
        date[2] = Integer.parseInt(d[2]); // day
        return date;
    }

    /*
     * Inclusive range check on "yyyy-MM-dd" dates.
     */
    public static boolean isWithinRange(String testDate, String startDate, String endDate) {
        // The "".equals checks cannot throw on null, so their order against the null checks does
        // not matter. An empty or null bound returns false before any parsing.
        if ("".equals(startDate) || "".equals(endDate) || startDate == null || endDate == null) {
            return false;
        }
        boolean b = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date srtD = sdf.parse(startDate);
            Date enD = sdf.parse(endDate);
            Date tstD = sdf.parse(testDate);
            // All three dates parse to midnight, so equals catches a test day that matches either
            // bound. Strictly between the bounds or equal to one gives true; e.g. "2015-03-01"
            // against "2015-01-01" and "2015-03-01" is true through the end-bound match. If start
            // is after end, only an exact bound match can be true.
            if ((tstD.after(srtD) && tstD.before(enD)) || tstD.equals(srtD) || tstD.equals(enD))
                b = true;
        } catch (ParseException e) {
            // Any parse failure, of a bound or of the test date, leaves b false.
            e.printStackTrace();
        }
        return b;
    }

    /*
     * example: CalendarLocale.isDatePastInCurrentYear("2008-03-09")
     */
    public static boolean isDatePastInCurrentYear(String date) {
        // Only the year is taken here; month and day come from the fixed "-01-01".
        String currentDate = CalendarLocale.getCurrentDate("yyyy");
        // The range runs from January 1 to today, both included.
        return CalendarLocale.isWithinRange(date, currentDate + "-01-01", CalendarLocale.getCurrentDate("yyyy-MM-dd"));
    }

    /**
     * Months and days are 1-based here and are zero-padded to two digits: (2008, 3, 9) becomes
     * "2008-03-09". The year is not padded.
     */
    public static boolean isDatePastInCurrentYear(int y, int m, int d) {
        String date = "" + y + "-" + (m < 10 ? "0" + m : "" + m) + "-" + (d < 10 ? "0" + d : "" + d);
        return CalendarLocale.isDatePastInCurrentYear(date);
    }

    /**
     * Unlike the other parsing methods, this one passes ParseException on to the caller. For
     * "2008-03-09" the result is 31 + 29 + 9 = 69, since 2008 is a leap year.
     */
    public static int getDayInYear(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date d = format.parse(date);
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTime(d);
        return cal.get(Calendar.DAY_OF_YEAR);
    }

    public static int getDayInYear(int y, int m, int d) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // m goes straight to Calendar.set, where months count from zero, so (2008, 2, 9) means
        // March 9 and gives 69. The time of day stays at the current time, which does not affect
        // DAY_OF_YEAR.
        cal.set(y, m, d);
        return cal.get(Calendar.DAY_OF_YEAR);
    }

    /*
     * example: CalendarLocale.getDayOfYearToDate(2008, 100)
     */
    public static String getDayOfYearToDate(int year, int day) {
        // With day 100 in 2008, January through March hold 31 + 29 + 31 = 91 days, so the result
        // is "2008-04-09".
        return CalendarLocale.getDayOfYearToDate(year, day, "yyyy-MM-dd");
    }

    public static String getDayOfYearToDate(int year, int day, String format) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // The calendar starts at the current moment, and only DAY_OF_YEAR and YEAR are replaced.
        // The calendar is lenient by default, so a day beyond the year's length rolls into the
        // next year.
        cal.set(Calendar.DAY_OF_YEAR, day);
        cal.set(Calendar.YEAR, year);
        SimpleDateFormat date = new SimpleDateFormat(format, Locale.ENGLISH);
        return date.format(cal.getTime());
    }

    public static int getDaysInYear(int y) {
        Locale locale = Locale.ENGLISH;
        // Parsing just the year yields January 1 of y. getActualMaximum then gives 365, or 366 for
        // a leap year such as 2008.
        SimpleDateFormat format = new SimpleDateFormat("yyyy", locale);
        Date date = null;
        try {
            date = format.parse("" + y);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    public static int getDayOfYearToDateInt(int year, int day, String format) {
        // Same leading-zero strip as getCurrentDateInt; e.g. pattern "MMdd" with (2008, 100) gives
        // "0409", then "409", then 409.
        return Integer.parseInt(getDayOfYearToDate(year, day, format).replaceFirst("^0", ""));
    }

    /**
     * Each branch is one string of twelve names, each followed by a comma. The final replaceAll
     * removes the trailing comma before split, so every branch yields a 12-element array. Codes
     * are matched exactly and are case-sensitive, and a null or unknown code falls through to the
     * last, English list. The chained ternaries are tested top to bottom, and the first equal code
     * wins.
     */
    public static String[] getMonths(String language) {
        return (("E".equals(language) || "E2".equals(language)) ? "" + "January,February,March,April,May,June,July,August,September,October,November,December,"
                : "A".equals(language) ? "" + "\u064a\u0646\u0627\u064a\u0631,\u0641\u0628\u0631\u0627\u064a\u0631,\u0645\u0627\u0631\u0633,\u0623\u0628\u0631\u064a\u0644,\u0645\u0627\u064a\u0648,\u064a\u0648\u0646\u064a\u0648,\u064a\u0648\u0644\u064a\u0647,\u0623\u063a\u0633\u0637\u0633,\u0633\u0628\u062a\u0645\u0628\u0631,\u0623\u0643\u062a\u0648\u0628\u0631,\u0646\u0648\u0641\u0645\u0628\u0631,\u062f\u064a\u0633\u0645\u0628\u0631,"
                : "AF".equals(language) ? "" + "Januarie,Februarie,Maart,April,Mei,Junie,Julie,Augustus,September,Oktober,November,Desember,"
                : "AL".equals(language) ? "" + "Janar,Shkurt,Mars,Prill,Maj,Qershor,Korrik,Gusht,Shtator,Tetor,Nëntor,Dhjetor,"
                : "REA".equals(language) ? "" + "Յունվար,Փետրուար,Մարտ,Ապրիլ,Մայիս,Յունիս,Յուլիս,Օգոստոս,Սեպտեմբեր,Հոկտեմբեր,Նոյեմբեր,Դեկտեմբեր,"
                : "BL".equals(language) ? "" + "Януари,Февруари,Март,Април,Май,Юни,Юли,Август,Септември,Октомври,Ноември,Декември,"
                : "CV".equals(language) ? "" + "Enero,Pebrero,Marso,Abril,Mayo,Hunyo,Hulyo,Agosto,Septiyembre,Oktubre,Nobiyembre,Disyembre,"
                : "CH".equals(language) ? "" + "1月,2月,3月,4月,5月,6月,7月,8月,9月,10月,11月,12月,"
                : "CHS".equals(language) ? "" + "1月,2月,3月,4月,5月,6月,7月,8月,9月,10月,11月,12月,"
                : "B".equals(language) ? "" + "Leden,Únor,Březen,Duben,Květen,Červen,Červenec,Srpen,Září,Říjen,Listopad,Prosinec,"
                : "D".equals(language) ? "" + "Januar,Februar,Marts,April,Maj,Juni,Juli,August,September,Oktober,November,December,"
                : "ST".equals(language) ? "" + "Jaanuar,Veebruar,Märts,Aprill,Mai,Juuni,Juuli,August,September,Oktoober,November,Detsember,"
                : "EW".equals(language) ? "" + "Dzove,Dzodze,Tedoxe,Afɔfiɛ,Damɛ,Masa,Siamlɔm,Dasiamime,Anyɔnyɔ,Kele,Adeɛmekpɔxe,Dzome,"
                : "FI".equals(language) ? "" + "Tammikuu,Helmikuu,Maaliskuu,Huhtikuu,Toukokuu,Kes\u00e4kuu,Heinäkuu,Elokuu,Syyskuu,Lokakuu,Marraskuu,Joulukuu,"
                : "F".equals(language) ? "" + "Janvier,Février,Mars,Avril,Mai,Juin,Juillet,Août,Septembre,Octobre,Novembre,Décembre,"
                : "Ge".equals(language) ? "" + "იანვარი,თებერვალი,მარტი,აპრილი,მაისი,ივნისი,ივლისი,აგვისტო,სექტემბერი,ოქტომბერი,ნოემბერი,დეკემბერი,"
                : "X".equals(language) ? "" + "Januar,Februar,März,April,Mai,Juni,Juli,August,September,Oktober,November,Dezember,"
                : "G".equals(language) ? "" + "I\u03b1\u03bd\u03bf\u03c5\u03ac\u03c1\u03b9\u03bf\u03c2,\u03a6\u03b5\u03b2\u03c1\u03bf\u03c5\u03ac\u03c1\u03b9\u03bf\u03c2,\u039c\u03ac\u03c1\u03c4\u03b9\u03bf\u03c2,A\u03c0\u03c1\u03af\u03bb\u03b9\u03bf\u03c2,\u039c\u03ac\u03b9\u03bf\u03c2,I\u03bf\u03cd\u03bd\u03b9\u03bf\u03c2,I\u03bf\u03cd\u03bb\u03b9\u03bf\u03c2,\u0391\u03cd\u03b3\u03bf\u03c5\u03c3\u03c4\u03bf\u03c2,\u03a3\u03b5\u03c0\u03c4\u03ad\u03bc\u03b2\u03c1\u03b9\u03bf\u03c2,O\u03ba\u03c4\u03ce\u03b2\u03c1\u03b9\u03bf\u03c2,\u039d\u03bf\u03ad\u03bc\u03b2\u03c1\u03b9\u03bf\u03c2,\u0394\u03b5\u03ba\u03ad\u03bc\u03b2\u03c1\u03b9\u03bf\u03c2,"
                : "H".equals(language) ? "" + "Január,Február,Március,Április,Május,Június,Július,Augusztus,Szeptember,Október,November,December,"
                : "IL".equals(language) ? "" + "Enero,Pebrero,Marso,Abril,Mayo,Hunio,Hulio,Agosto,Septiembre,Oktubre,Nobiembre,Disiembre,"
                : "IN".equals(language) ? "" + "Januari,Februari,Maret,April,Mei,Juni,Juli,Agustus,September,Oktober,November,Desember,"
                : "I".equals(language) ? "" + "Gennaio,Febbraio,Marzo,Aprile,Maggio,Giugno,Luglio,Agosto,Settembre,Ottobre,Novembre,Dicembre,"
                : "J".equals(language) ? "" + "1月,2月,3月,4月,5月,6月,7月,8月,9月,10月,11月,12月,"
                : "KO".equals(language) ? "" + "1월,2월,3월,4월,5월,6월,7월,8월,9월,10월,11월,12월,"
                : "L".equals(language) ? "" + "Sausis,Vasaris,Kovas,Balandis,Gegužė,Birželis,Liepa,Rugpjūtis,Rugsėjis,Spalis,Lapkritis,Gruodis,"
                : "MG".equals(language) ? "" + "Janoary,Febroary,Martsa,Aprily,Mey,Jona,Jolay,Aogositra,Septambra,Oktobra,Novambra,Desambra,"
                : "MT".equals(language) ? "" + "Jannar,Frar,Marzu,April,Mejju,Ġunju,Lulju,Awissu,Settembru,Ottubru,Novembru,Diċembru,"
                : "O".equals(language) ? "" + "Januari,Februari,Maart,April,Mei,Juni,Juli,Augustus,September,Oktober,November,December,"
                : "N".equals(language) ? "" + "Januar,Februar,Mars,April,Mai,Juni,Juli,August,September,Oktober,November,Desember,"
                : "P".equals(language) ? "" + "Styczeń,Luty,Marzec,Kwiecień,Maj,Czerwiec,Lipiec,Sierpień,Wrzesień,Październik,Listopad,Grudzień,"
                : "T".equals(language) ? "" + "Janeiro,Fevereiro,Março,Abril,Maio,Junho,Julho,Agosto,Setembro,Outubro,Novembro,Dezembro,"
                : "M".equals(language) ? "" + "Ianuarie,Februarie,Martie,Aprilie,Mai,Iunie,Iulie,August,Septembrie,Octombrie,Noiembrie,Decembrie,"
                : "U".equals(language) ? "" + "Январь,Февраль,Март,Апрель,Май,Июнь,Июль,Август,Сентябрь,Октябрь,Ноябрь,Декабрь,"
                : "SB".equals(language) ? "" + "\u0408\u0430\u043d\u0443\u0430\u0440,\u0424\u0435\u0431\u0440\u0443\u0430\u0440,\u041c\u0430\u0440\u0442,\u0410\u043f\u0440\u0438\u043b,\u041c\u0430\u0458,\u0408\u0443\u043d\u0438,\u0408\u0443\u043b\u0438,\u0410\u0432\u0433\u0443\u0441\u0442,\u0421\u0435\u043f\u0442\u0435\u043c\u0431\u0430\u0440,\u041e\u043a\u0442\u043e\u0431\u0430\u0440,\u041d\u043e\u0432\u0435\u043c\u0431\u0430\u0440,\u0414\u0435\u0446\u0435\u043c\u0431\u0430\u0440,"
                : "V".equals(language) ? "" + "Január,Február,Marec,Apríl,Máj,Jún,Júl,August,September,Október,November,December,"
                : "SV".equals(language) ? "" + "Januar,Februar,Marec,April,Maj,Junij,Julij,Avgust,September,Oktober,November,December,"
                : "S".equals(language) ? "" + "Enero,Febrero,Marzo,Abril,Mayo,Junio,Julio,Agosto,Septiembre,Octubre,Noviembre,Diciembre,"
                : "Z".equals(language) ? "" + "Januari,Februari,Mars,April,Maj,Juni,Juli,Augusti,September,Oktober,November,December,"
                : "TG".equals(language) ? "" + "Enero,Pebrero,Marso,Abril,Mayo,Hunyo,Hulyo,Agosto,Setyembre,Oktubre,Nobyembre,Disyembre,"
                : "SI".equals(language) ? "" + "มกราคม,กุมภาพันธ์,มีนาคม,เมษายน,พฤษภาคม,มิถุนายน,กรกฎาคม,สิงหาคม,กันยายน,ตุลาคม,พฤศจิกายน,ธันวาคม,"
                : "TK".equals(language) ? "" + "Ocak,Şubat,Mart,Nisan,Mayis,Haziran,Temmuz,Ağustos,Eylül,Ekim,Kasım,Aralık,"
                : "K".equals(language) ? "" + "Січень,Лютий,Березень,Квітень,Травень,Червень,Липень,Серпень,Вересень,Жовтень,Листопад,Грудень,"
                : "VT".equals(language) ? "" + "Tháng một,Tháng hai,Tháng ba,Tháng tư,Tháng năm,Tháng sáu,Tháng bảy,Tháng tám,Tháng chín,Tháng mười,Tháng mười một,Tháng mười hai,"
                : "" + "January,February,March,April,May,June,July,August,September,October,November,December,")
                .replaceAll(",$", "").split(",");
    }

    /**
     * Built the same way as getMonths, but with fewer codes. Any code not listed, including null,
     * gets the default English abbreviations.
     */
    public static String[] getMonthsAbbreviations(String language) {
        // An empty code is matched by its own branch, which yields "", and "".split(",") returns a
        // one-element array holding an empty string, not twelve entries. Every other branch yields
        // twelve.
        return (("E".equals(language) || "E2".equals(language)) ? "" + "Jan.,Feb.,Mar.,Apr.,May,June,July,Aug.,Sept.,Oct.,Nov.,Dec.,"
                : "U".equals(language) ? "" + "Янв.,Февр.,Март,Апр.,Май,Июнь,Июль,Авг.,Сент.,Окт.,Ноябрь,Дек.,"
                : "F".equals(language) ? "" + "Janv.,Févr.,Mars,Avril,Mai,Juin,Juil.,Août,Sept.,Oct.,Nov.,Déc.,"
                : "P".equals(language) ? "" + "Stycz.,Luty,Mar.,Kwiec.,Maj,Czerw.,Lip.,Sierp.,Wrzes.,Paźdz.,Listop.,Grudz.,"
                : "B".equals(language) ? "" + "Led.,Ún.,Břez.,Dub.,Květ.,Červ.,Červen.,Srp.,Září,\u0158ij.,List.,Pros.,"
                : "D".equals(language) ? "" + "Jan.,Febr.,Marts,April,Maj,Juni,Juli,Aug.,Sept.,Okt.,Nov.,Dec.,"
                : "BL".equals(language) ? "" + "Ян.,Февр.,Март,Април,Май,Юни,Юли,Авг.,Септ.,Окт.,Ноем.,Дек.,"
                : "O".equals(language) ? "" + "Jan.,Feb.,Maart,Apr.,Mei,Juni,Juli,Aug.,Sept.,Oct.,Nov.,Dec.,"
                : "ST".equals(language) ? "" + "Jaan.,Veebr.,Märts,Apr.,Mai,Juuni,Juuli,Aug.,Sept.,Okt.,Nov.,Dets.,"
                : "X".equals(language) ? "" + "Jän.,Feb.,März,Apr.,Mai,Juni,Juli,Aug.,Sept.,Okt.,Nov.,Dez.,"
                : "G".equals(language) ? "" + "\u038a\u03b1\u03bd.,\u03a6\u03b5\u03b2\u03c1.,\u039c\u03ac\u03c1\u03c4,\u0386\u03c0\u03c1.,\u039c\u03ac\u03ca\u03bf\u03c2,\u038a\u03bf\u03cd\u03bd.,\u038a\u03bf\u03cd\u03bb.,\u0391\u03cd\u03b3.,\u03a3\u03b5\u03c0\u03c4.,\u038c\u03ba\u03c4.,\u039d\u03bf\u03ad\u00b5.,\u0394\u03b5\u03ba.,"
                : "H".equals(language) ? "" + "Jan.,Feb.,Márc.,Ápr.,Máj,Jún.,Júl.,Aug.,Szept.,Okt.,Nov.,Dec.,"
                : "I".equals(language) ? "" + "Genn.,Febbr.,Mar.,Apr.,Magg.,Giugno,Luglio,Ag.,Sett.,Ott.,Nov.,Dic.,"
                : "LT".equals(language) ? "" + "Jan.,Feb.,Marts,Apr.,Maijs,Junijs,Julijs,Aug.,Sept.,Okt.,Nov.,Dec.,"
                : "L".equals(language) ? "" + "Saus.,Vas.,Kovas,Bal.,Geg.,Bir\u017e.,Liepa,Rugp.,Rugs.,Spalis,Lapkr.,Gr.,"
                : "N".equals(language) ? "" + "Jan.,Febr.,Mars,April,Mai,Juni,Juli,Aug.,Sept.,Okt.,Nov.,Des.,"
                : "T".equals(language) ? "" + "Jan.,Fev.,Março,Abril,Maio,Junho,Julho,Agosto,Set.,Out.,Nov.,Dez.,"
                : "M".equals(language) ? "" + "Ian.,Feb.,Mar.,Apr.,Mai,Iunie,Iulie,Aug.,Sept.,Oct.,Noem.,Dec.,"
                : "SB".equals(language) ? "" + "\u0408\u0430\u043d.,\u0424\u0435\u0431\u0440.,\u041c\u0430\u0440\u0442,\u0410\u043f\u0440\u0438\u043b,\u041c\u0430\u0458,\u0408\u0443\u043d\u0438,\u0408\u0443\u043b\u0438,\u0410\u0443\u0433.,\u0421\u0435\u043f\u0442.,\u041e\u043a\u0442.,\u041d\u043e\u0432.,\u0414\u0435\u0446.,"
                : "V".equals(language) ? "" + "L'ad.,Ún.,Brez.,Dub.,Kvet.,Červ.,Červen.,Srp.,Zári.,Ruj.,List.,Pros.,"
                : "SV".equals(language) ? "" + "Jan.,Feb.,Mar.,Apr.,Maj,Jun.,Iul.,Avg.,Sept.,Okt.,Nov.,Dec.,"
                : "S".equals(language) ? "" + "Enero,Feb.,Marzo,Abr.,Mayo,Jun.,Jul.,Agosto,Sept.,Oct.,Nov.,Dic.,"
                : "Z".equals(language) ? "" + "Jan.,Febr.,Mars,April,Maj,Juni,Juli,Aug.,Sept.,Okt.,Nov.,Dec.,"
                : "K".equals(language) ? "" + "Січ.,Лют.,Бер.,Квіт.,Трав.,Чер.,Лип.,Серп.,Вер.,Жовт.,Лист.,Груд.,"
                : "".equals(language) ? "" + ""
                : "" + "Jan.,Feb.,Mar.,Apr.,May,June,July,Aug.,Sept.,Oct.,Nov.,Dec.,").replaceAll(",$", "").split(",");
    }

}
