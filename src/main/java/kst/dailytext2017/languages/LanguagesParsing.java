package kst.dailytext2017.languages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kst.dailytext2017.CheckLocale;
import kst.dailytext2017.MainActivity;
import kst.dailytext2017.backup.MarkedAsRead;
import kst.dailytext2017.backup.Notes;
import kst.dailytext2017.database.ContentExractedTable;
import kst.dailytext2017.database.ContentTable;
import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.database.IssuesTable;
import kst.dailytext2017.database.TextTable;
import kst.jwutils.CalendarLocale;
import kst.jwutils.Language;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LanguagesParsing {

	private Context context;
	private AppCompatActivity activity;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private int langNumber = 1;
	/**
	 * Static, so the static helpers below read the code set by the most recent constructor;
	 * creating another instance switches them all to its language.
	 */
	private static String languageCode;
	private String extractDir;
	private DBQuery dbQuery;

	/**
	 * languagesParsing constructor prepares the parsing
	 * and insertion into "content" table
	 * @param languageCode: is the selected language
	 * @param extractDir: the path of directory where is stored the extracted content (uncompressed) of epub file
	 */
	public LanguagesParsing(AppCompatActivity activity, String languageCode, String extractDir){
		this.activity = activity;
		this.context = activity.getApplicationContext();                            // context
		prefs = context.getSharedPreferences("DailyText2017Prefs", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Read before this language is stored under lang_code_x near the end of startParsing. The
		// same slot stays chosen for the whole run.
		langNumber = getFirstLangNumberEmpty();                                		// get the langNumber

		LanguagesParsing.languageCode = languageCode;                             	// set the language to parse
		this.extractDir = extractDir;                                          		// directory of the extracted content of epub file
		dbQuery = DBQuery.getInstance(context, true);                         		// database query
	}

	public interface progressMonitorListener {
		void setProgress(int progress);
	}

	/**
	 * To get the first active language number empty into database (lang_code_1 or lang_code_2)
	 * @return lang_code_x: first active language number empty
	 */
	public static int getFirstLangNumberEmpty() {
		String lang_code_1 = InfoTable.select("lang_code_1");                           // lang_code_1
		String lang_code_2 = InfoTable.select("lang_code_2");                           // lang_code_2

		// An empty stored value marks a free slot. Slot 1 wins over slot 2, and with both filled
		// the result is 3.
		int lang_code_x = "".equals(lang_code_1) ? 1 : "".equals(lang_code_2) ? 2 : 3;

		return lang_code_x;
	}

	/**
	 * This method start the process of parsing and insert: <p>
	 * - cover, <p>
	 * - linked articles, <p>
	 * - year texts, <p>
	 * - date text , daily texts, <p>
	 * - bottom texts and links of daily texts, <p>
	 * - citations, <p>
	 * - info table for backup
	 */
	public void startParsing(progressMonitorListener progressMonitorListener){     // start parsing and insertion into database
		String file, file2, date, date4Insertion, newFile2, locale;
		File file1, cover;
		int i = 0;
                int ct_i;
		int daysInMonth = 31,         // Jan 31 - Feb 29 - March 31 - April 30 - May 31 - June 30
		    month, day;                                                   // Jul 31 - Aug 31 - Sep 30 - Oct 31 - Nov 30 - Dec 31
        int daysInYear = CalendarLocale.getDaysInYear(2017);
        String monthStr = "", dayStr = "";

		cover = new File(extractDir + "/OEBPS/cover.xhtml");                    // cover file in epub extracted
		if (cover.exists()) {                                                   // if exists
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader br = new BufferedReader(new FileReader(cover), 8 * 1024);
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
			} catch (IOException ignored) {
				// the content read so far is still parsed
			} finally {
				String htmlContent = sb.toString();                             // string of html tags
				String coverTitle = "";

				Document doc = Jsoup.parseBodyFragment(htmlContent);            // select html tag to do the work
				Elements htmlElement = doc.select("body img");
				for (Element element : htmlElement) {
					// Only the alt of the last img is kept. A space followed by a parenthesised
					// group is removed, so "Title (x)" becomes "Title".
					coverTitle = element.attr("alt").replaceAll("\\x20\\(.*?\\)", "");
				}

				TextTable.insert("cover", coverTitle, languageCode);            // insert cover into database
			}
		}

		// loop of months
		for (month = 1; month <= 12; month++) {                                 // loop month

			switch(month) {																	// days for every month
				case 1: daysInMonth = 31; break;
				case 2: daysInMonth = 29; break;
				case 3: daysInMonth = 31; break;
				case 4: daysInMonth = 30; break;
				case 5: daysInMonth = 31; break;
				case 6: daysInMonth = 30; break;
				case 7: daysInMonth = 31; break;
				case 8: daysInMonth = 31; break;
				case 9: daysInMonth = 30; break;
				case 10: daysInMonth = 31; break;
				case 11: daysInMonth = 30; break;
				case 12: daysInMonth = 31; break;
			}
            monthStr = (month < 10) ? "0" + month : month + "";

			file = extractDir + "/OEBPS/1102016283.xhtml";                      // 1102016283.xhtml file with yearly text

			// Month numbers are offsets from 1102017000: March (3) reads file base 1102017002.
			newFile2 = extractDir + "/OEBPS/" + (1102017000 + (month - 1));     // month file: 1102017000, 1102017001, 1102017002, ...

            // loop of days
			for (day = 1; day <= daysInMonth; day++) {                          // loop day
                // ct_i counts days across the whole year, starting at 1. Integer division keeps
                // progress whole: with daysInYear 366, day 183 gives 183 * 100 / 366 = 50.
                ct_i = ++i;
                progressMonitorListener.setProgress((ct_i) * 100 / daysInYear);        // update progress of processing

                file2 = newFile2 + "-split" + day + ".xhtml";                   // daily text and bottom xml file: 1102017000-split1.xhtml, 1102017000-split2.xhtml, ...
				if (day == 1) {
					file2 = newFile2 + ".xhtml";                                // first day file is different: 1102017000.xhtml, 1102017001.xhtml, ...
				}

				dayStr = (day < 10) ? "0" + day : day + "";
                // Both parts are zero-padded, e.g. month 3 day 5 gives "2017-03-05".
                date = "2017-" + monthStr + "-" + dayStr;
                date4Insertion = date;

                if (ct_i == 1) {                                               // if the date is first day of year
					cover = new File(file);                                     // file 1102016283.xhtml with yearly text
					if (cover.exists()) {                                       // if file exists
						StringBuilder sb = new StringBuilder();
						try {
							BufferedReader br = new BufferedReader(new FileReader(cover), 8 * 1024);
							String line;
							while ((line = br.readLine()) != null) {
								sb.append(line);
							}
							br.close();
						} catch (IOException ignored) {
							// the content read so far is still parsed
						} finally {
							String htmlYearText = sb.toString();                // string of html tags

							Document doc = Jsoup.parseBodyFragment(htmlYearText);   // select html tag to do the work
							Elements html = doc.select("header,.themeScrp,.pGroup");

							String htmlTitle = "";
							String htmlArticle = "";
							String htmlBottomText = "";
							for (Element element : html) {
								String tagName = element.tagName();                 // tag name: header
								String tagClassName = element.className();          // tag class name: themeScrp, pGroup, ...

								if ("header".equals(tagName)) {                     // title of year text
									element.addClass("st");                         // add className "st"
									// Titles and bottom texts accumulate over all matches, but the
									// scripture keeps only the last themeScrp element.
									htmlTitle += stripTags(element.toString(), "all").trim();
								}

								if ("themeScrp".equals(tagClassName)) {             // scriptural year text
									element.addClass("sa");                         // add className "sa"
									htmlArticle = stripTags(element.toString(), "not-p-a").trim();
								}
								if ("pGroup".equals(tagClassName)) {                // bottom texts
									element.addClass("sb");                         // add className "sb"
									// Moves "(" out of the bold, unbolds a lone ")", spaces
									// adjacent links apart and drops a space right after a tag
									// opening.
									htmlBottomText += element.toString().replace("(</strong>", "</strong>(")
											.replace("<strong>)</strong>", ")").replace("</a><a", "</a> <a")
											.replace("\"> ", "\">");
								}

								// correct links in bottom texts
								htmlArticle = formatLinks("sa", htmlArticle);
								htmlBottomText = formatLinks("sb", htmlBottomText);
							}

							// insert data into database
							ContentTable.insertOneDay("yrt", languageCode, htmlTitle,
									  htmlArticle, htmlBottomText, "");
						}
					} else {
						Log.v("kst LanguagesParsing", "File not exists: " + file);
					}
				}

				// daily text and footer
				file1 = new File(file2);                                        // daily text and footer file: 1102017000-split1.xhtml, 1102017000-split2.xhtml, ...
				if (file1.exists()) {                                           // if exists
					StringBuilder sb = new StringBuilder();
					try {
						BufferedReader br = new BufferedReader(new FileReader(file1), 8 * 1024);
						String line;
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						br.close();
					} catch (IOException ignored) {
						// the content read so far is still parsed
					} finally {
						String htmlContent = sb.toString();                     // string of html tags

						Document doc = Jsoup.parseBodyFragment(htmlContent);    // select html tag to do the work
						Elements html = doc.select("header,.themeScrp,.pGroup,.closingContent");

						String htmlTitle = "";
						String htmlArticle = "";
						String htmlBottomText = "";
						String closingContent = "";
						for (Element element : html) {
							String tagName = element.tagName();                     // tag name: header
							String tagClassName = element.className();              // tag class name: themeScrp, pGroup, ...

							if ("header".equals(tagName)) {                         // title of daily text
								element.addClass("ss");                             // add className "ss"

								// Each daily header must have a child element, since child(0)
								// throws on an empty one. The h1 is removed so only the h2 text
								// survives stripping.
								Element childElement = element.child(0);
								if ("h1".equals(childElement.tagName())) {          // if is a h1 tag
									childElement.remove();                          // delete h1 tag
								}
								htmlTitle += stripTags(element.toString(), "h2").trim();

							}

							if ("themeScrp".equals(tagClassName)) {                 // scriptural daily text
								element.addClass("sa");                             // add className "sa"
								htmlArticle = stripTags(element.toString(), "not-p-a").trim();
							}

							if ("pGroup".equals(tagClassName)) {                    // bottom texts
								element.addClass("sb");                             // add className "sb"
								htmlBottomText += element.toString().replace("(</strong>", "</strong>(")
										.replace("<strong>)</strong>", ")").replace("</a><a", "</a> <a")
										.replace("\"> ", "\">").replace(")</a>", "</a>)");
							}

							if ("closingContent".equals(tagClassName)) {        // footer daily text
								element.addClass("sd");                             // add className "sd"
								// jsoup's toString pretty-prints with newlines, which are removed
								// here so the footer stays on one line.
								closingContent += stripTags(element.toString(), "p-b").replace("\n", "").trim();
							}
						}

						// correct links; in March (3) and April (4) the closing content is formatted as a bottom note
						htmlArticle = formatLinks("sa", htmlArticle);
						htmlBottomText = formatLinks("sb", htmlBottomText);
						// Only March and April footers get the bottom-note layout; the other
						// months keep the stripped text.
						closingContent = (month == 3 || month == 4) ? formatBottomNote(closingContent) : closingContent;

						// insert data into database
						ContentTable.insertOneDay(date4Insertion, languageCode, htmlTitle,
								  htmlArticle, htmlBottomText, closingContent);
					}

				} else {
					Log.v("kst LanguagesParsing", "File not exists: " + file1);
				}

				// extracting data from citations
				// yearly text
				if ((month == 1) && (day == 1)) {                               // if the date is first day of year
					cover = new File(file);                                     // file 1102016283.xhtml with yearly text
					insertCitations("yrt", cover);
				}
				// Runs even when the day file is absent; insertCitations then does nothing.
				insertCitations(date, file1);

				// Maps the day file to its extracted file. Day 1 turns ".../1102017000.xhtml" into
				// ".../1102017000-extracted.xhtml", and day 5 turns "-split5" into "-extracted5".
				// The whole path string is rewritten.
				file2 = (day == 1) ? file2.replace(".xhtml", "-extracted.xhtml") : file2.replace("-split", "-extracted");
				File file3 = new File(file2);
				// extracting data from remaining citations
				insertCitations(date, file3);

				// extract link articles to insert in database
				prepareLinkArticles(date, file3, 0);

			}
		}

		// restore notes and marked-as-read data from files into database
		if (langNumber == 1) {
			// Notes and read marks are restored only when filling the first language slot, so a
			// second language does not load them again.
			Notes.fromFileToDB();
			MarkedAsRead.fromFileToDB();
		}

		// insertion of locale into database Table
		locale = Language.getLocaleCode(languageCode);
		new CheckLocale(context).setLocale(locale);
		InfoTable.insert("locale", locale);

		// update and insert languages selected
		String lang_code_selected_1 = InfoTable.select("lang_code_selected_1");
		String lang_code_selected_2 = InfoTable.select("lang_code_selected_2");
		// The selected-language history keeps two entries. The new code becomes selected_1 and the
		// former selected_1 moves to selected_2. Insert is used when the row does not exist yet,
		// update when it does.
		if (!"".equals(lang_code_selected_1)) {
			if (!"".equals(lang_code_selected_2)) {
				InfoTable.update("lang_code_selected_2", lang_code_selected_1);
			} else {
				InfoTable.insert("lang_code_selected_2", lang_code_selected_1);
			}
			InfoTable.update("lang_code_selected_1", languageCode);
		} else {
			InfoTable.insert("lang_code_selected_1", languageCode);
		}

		// mark the issue of this language as downloaded
		String[] field = new String[]{"issue_downloaded"};
		String[] nValues = new String[]{"1"};
		IssuesTable.updateLanguage(languageCode, field, nValues);

		// With both slots filled, langNumber is 3 and the key becomes "lang_code_3".
		InfoTable.insert("lang_code_" + langNumber, languageCode);
		Log.v("kst LanguagesParsing", "mLangNumber: " + langNumber);

		// update var_in_prefs
		prefsEditor.putInt("active_languages", IssuesTable.countIssueDownloaded());      // set the number of active languages
		// commit writes synchronously, before MainActivity starts and reads the count.
		prefsEditor.commit();

		// update min_date and max_date
		Cursor cursor = ContentTable.selectMinDate();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			InfoTable.insert("min_date", cursor.getString(cursor.getColumnIndex("date")));
		}
		cursor.close();

		cursor = ContentTable.selectMaxDate();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			InfoTable.insert("max_date", cursor.getString(cursor.getColumnIndex("date")));
		}
		cursor.close();

        // move to MainActivity
        Intent i_action = new Intent(context, MainActivity.class);
        // MainActivity becomes the only activity in a fresh task, so Back cannot return to the
        // parsing screen.
        i_action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(i_action);
        activity.finish();
	}

	/**
	 * Preparing data of link article to insert in remaining citations table <p>
	 * @param date: date of citation
	 * @param file3: a file
	 * @param x: values above 1 collect the articles after the first one separately
	 */
	public static void prepareLinkArticles(String date, File file3, int x){          // prepare data of link article to insert in remaining citations table
		String htmlArticle = "", htmlSecondArticle = "", title = "", citation = "";  // data to insert
		int j = 0;                                                                  // counts the link articles when x > 1
		boolean x1 = true, x2 = true;                                               // two control vars to avoid a third link article

		if (file3.exists()) {
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader br = new BufferedReader(new FileReader(file3), 8 * 1024);
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
			} catch (IOException ignored) {
				// the content read so far is still parsed
			} finally {
				String htmlContent = sb.toString();

				Pattern pattern;
				Matcher matcher;
				Document doc = Jsoup.parseBodyFragment(htmlContent);

				// Languages "H" and "G" also take paragraphs inside .bodyTxt blocks of each
				// reference.
				Elements html = "H".equals(languageCode) || "G".equals(languageCode) ? doc.select(".extPubRef>p,.extPubRef .bodyTxt p") : doc.select(".extPubRef p");

				for (Element element : html) {
					String x_htmlArticle = element.toString();
					// A paragraph containing "***" opens a new link article. x1 false means an
					// article is still open, so it is stripped and stored before the new one
					// starts.
					if (x_htmlArticle.indexOf("***") != -1) {
						if (!x1) {
							htmlArticle = stripTags(htmlArticle.replace("<p class=\"sb article\"><br />", "<p class=\"sb article\">").trim().replace("<strong><sup>",
	     							"<sup>").replace("</sup></strong> ", "</sup>&nbsp;").replace(" </sup></strong>", "</sup>&nbsp;"), "a");
							ContentExractedTable.insertOneVerse(date, languageCode, title,
									  citation, htmlArticle);
							title = htmlArticle = citation = "";
							x1 = true;
						}

						pattern = Pattern.compile("id=\"pcitation([\\d]+)\"");
						matcher = pattern.matcher(x_htmlArticle);
						// When the paragraph has no pcitation id, the citation of the previous
						// article is kept.
						citation = matcher.find() ? "pcitation" + matcher.group(1) : citation;

						x_htmlArticle = x_htmlArticle.replaceAll("<a([^>]*?)>", "").replace("</a>", "");
						x_htmlArticle = x_htmlArticle.replaceAll("<span\\x20id([^>]*?)></span>", "");
						x_htmlArticle = x_htmlArticle.replace("^ ", "");

						String articleTitle = "", subtitle = "", text = "";

						// With x above 1, every "***" paragraph raises j. From the second one on,
						// x2 stays false and paragraphs fall back to htmlArticle. startParsing
						// passes 0, so there only the htmlArticle branches run.
						if (x > 1) {
							x1 = true;
							j++;
						}
						x2 = (j >= 2) ? false : x2;

						if (x > 1 && x2) {
							if (x1) {
								pattern = Pattern.compile("\\*\\*\\*(.*?)(\\s+[^0-9\\.\\!\\?<]{5,}[\\.\\!\\?]?)\\*\\*\\*");
								matcher = pattern.matcher(x_htmlArticle);
								if (matcher.find()) {
									articleTitle = matcher.group(1);
									subtitle = matcher.group(2);
								}

								pattern = Pattern.compile("\\*\\*\\*</strong>.*?<br[^>]*>(.*?)</p>");
								matcher = pattern.matcher(x_htmlArticle);
								if (matcher.find()) {
									text = matcher.group(1);
								}

								x1 = false;
	                            title = articleTitle.trim();
								htmlSecondArticle = "<h3>" + subtitle.trim() + "</h3><p class=\"sb article\">" + text.trim() + "</p>";

							} else {
								htmlSecondArticle += "<p class=\"sb article\">" + x_htmlArticle + "</p>";
							}
						} else {
							if (x1) {
								// Group 1 is the shortest leading title, and group 2 is whitespace
								// plus at least 5 characters other than digits, ".", "!", "?" or
								// "<", with an optional closing mark. For example "***Faith Walk
								// by faith.***" gives title "Faith" and subtitle " Walk by
								// faith.".
								pattern = Pattern.compile("\\*\\*\\*(.*?)(\\s+[^0-9\\.\\!\\?<]{5,}[\\.\\!\\?]?)\\*\\*\\*");      // title and subtitle between "***"
								matcher = pattern.matcher(x_htmlArticle);
								if (matcher.find()) {
									articleTitle = matcher.group(1);
									subtitle = matcher.group(2);
								}

								// Body text is what follows the first <br> after the closing
								// "***</strong>", up to the end of the paragraph.
								pattern = Pattern.compile("\\*\\*\\*</strong>.*?<br[^>]*>(.*?)</p>");
								matcher = pattern.matcher(x_htmlArticle);
								if (matcher.find()) {
									text = matcher.group(1);
								}

								x1 = false;
	                            title = articleTitle.trim();
	                            htmlArticle = "<h3>" + subtitle.trim() + "</h3><p class=\"sb article\">" + text.trim() + "</p>";

							} else {
								htmlArticle += "<p class=\"sb article\">" + x_htmlArticle + "</p>";
							}
						}
					} else {
						if (x > 1 && x2) {
							htmlSecondArticle += "<p class=\"sb article\">" + x_htmlArticle + "</p>";
						} else {
							htmlArticle += "<p class=\"sb article\">" + x_htmlArticle + "</p>";
						}
					}
				}

				// The last open article is never followed by another "***", so it is stored here
				// after the loop.
				if (!"".equals(htmlArticle)) {
					htmlArticle = stripTags(htmlArticle.replace("<p class=\"sb article\"><br />", "<p class=\"sb article\">").trim()
							.replace("</sup></strong> ", "</sup>&nbsp;").replace(" </sup></strong>", "</sup>&nbsp;")
							.replace("<strong><sup>", "<sup>"), "a");
					ContentExractedTable.insertOneVerse(date, languageCode, title,
							  citation, htmlArticle);
				}
			}
		}
	}

	/**
	 * This method parsing of html file to insert citations into database
	 * @param date: date of citation
	 * @param cover: is the file with data of citations
	 */
	private static void insertCitations(String date, File cover) {     // inserting of citations - cover parameter
		if (cover.exists()) {                                                   // if exists
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader br = new BufferedReader(new FileReader(cover), 8 * 1024);       // file - buffer size
				String line;                                                    // to insert read lines
				while ((line = br.readLine()) != null) {                        // read file
					// readLine drops line terminators, so the lines are joined with no separator.
					// The regexes work on one long line, because "." does not match a newline.
					sb.append(line);
				}
				br.close();                                                     // close file reader
			} catch (IOException ex) {                                                      // an error, a exception
				ex.printStackTrace();                                                       // show the exception
			} finally {
				String htmlContent = sb.toString();                             // string of html tags

				// Group 3 is the number after #citationsource, group 4 the bold reference and
				// group 5 the text after the link. For example an href ending "#citationsource12"
				// with "<strong>(John 3:16)</strong>" stores citation "citation12" with reference
				// "John 3:16".
				Pattern pattern = Pattern.compile("<p[^>]*?><a(.*?)href=\".*?(#citationsource)([\\d]{1,})\">\\^.<strong>(.*?)</strong></a>(.*?)</p>");

				Matcher matcher = pattern.matcher(htmlContent);

				String htmlArticle, citation;
				while (matcher.find()) {
					htmlArticle = matcher.group();			// every line catched
					htmlArticle = htmlArticle.replaceAll("<a\\x20href([^>]*?)>(.*?)</a>", "$2").replace("^ ", "").replace(" </strong>", "</strong> ");

					citation = "citation" + matcher.group(3);                                  // field citation to recognize each citation

					// insert citation
					String verseRef = matcher.group(4).replace("(", "").replace(")", "");
					ContentExractedTable.insertOneVerse(date, languageCode,
							  verseRef, citation, matcher.group(5));
				}
			}
		}
	}


	/**
	 * This method formats the links of a section in html format
	 * @param section: the section of article
	 * @param html: string of html tags
	 * @return html with formatted links
	 */
	private static String formatLinks(String section, String html) {

		// Empty a and span elements carry no text, so they are removed before links are matched.
		html = html.replaceAll("<(a|span)([^>]*?)></(a|span)>", "");

		// Extract and modify inline link citations
		String references = "";
		String referencesSection = "<a(.*?)href=\"(.*?)(#pcitation|#citation)([\\d]{1,})\">(.+?)</a>";
		Pattern patternReferences = Pattern.compile(referencesSection);
		Matcher matcherReferences = patternReferences.matcher(html);
		boolean isFirstCitation = true;
		int citationID;
		String citationLogicalNumber = "";
		String fullLink;
		String previousLink = "";
		String aHTML;
		String aText;

		// Loop through all hrefs in the html
		while (matcherReferences.find()) {
			aHTML = matcherReferences.group();
			aText = matcherReferences.group(5).trim();
			if (!isFirstCitation) {
				aHTML = previousLink;
			}
			// a link text ending with a comma is continued by the next link
			if (aText.matches("(.*?)(,|\uff0c)$")) {
				citationLogicalNumber = matcherReferences.group(4).trim();
				isFirstCitation = false;
			} else {
				isFirstCitation = true;
			}
			if (isFirstCitation) {
				// Set the new reference
				fullLink = aHTML.replaceAll(referencesSection, "<a href=\"$3$4" + references + "\">$5</a>");
				// Reset variables
				references = "";
                citationLogicalNumber = "";
				html = html.replaceAll(Pattern.quote(aHTML), fullLink);
			} else {
				// collect the following citation number
				citationID = Integer.parseInt(citationLogicalNumber);
                references += "&"+String.valueOf(citationID + 1);
            }
			previousLink = aHTML;
		}

		// Format the html
		html = html.replaceAll("<a.*?href=\"(.*?)(#pcitation|#citation)([\\d&]{1,})\">(.*?)</a>", "<a href=\"$2$3\">$4</a>");        // keep only the citation anchor in hrefs
		// Merges links joined by a comma into the first link. "3:16,</a> <a href=...>5:8" becomes
		// "3:16, 5:8" inside one anchor.
		html = html.replaceAll("(,|\uff0c)\\x20?</a>\\s{0,}<a([^>]*?)>\\x20?", "$1 ");
		// Moves a semicolon, a Greek ano teleia or an ideographic full stop after the closing tag.
		html = html.replaceAll("(;|\u0387|\u3002)\\x20?</a>", "</a>$1 ");
		html = html.replaceAll("\\x20?</a>", "</a>");
		html = html.replace("#citation", "citation");
		html = html.replace("#pcitation", "pcitation");

		switch (section){
			case "sa":
			case "sd":
				break;

			case "sb":
				html = html.replace("<em>. </em>", ". ");                                                   // correct format

				// Turns "3 :16" into "3:16" and "3– 5" into "3–5"; the dash class covers all
				// Unicode dash punctuation.
				html = html.replaceAll("(\\d)\\x20:(\\d)", "$1:$2");
				html = html.replaceAll("(\\d)(\\p{Pd})\\x20(\\d)","$1$2$3");
				html = html.replace(" - ","-");
		}

		return html;
	}

    /**
     * This method formats the footer (sd) text
     * @param bottomText: string of html tags that are in $bottomText
     * @return bottomText in html format
     */
    private static String formatBottomNote(String bottomText) {
        bottomText = formatLinks("sd", bottomText);
        String regex;

        // footer notes of U-off and FI-off are left unformatted
        if ("U-off".equals(languageCode) || "FI-off".equals(languageCode)) {
        } else if ("G".equals(languageCode) || "TK".equals(languageCode)) {
            regex = "(.*):\\x20*?(\\(([^\\(]*)\\))([^\\(]*)(\\(([^\\(]*)\\))?([^\\(]*)?";
            bottomText = bottomText.replaceAll(regex, "<strong>$1:</strong><br>($3)<br>$4<br>($6)<br>$7");
            bottomText = bottomText.replace("<br>(null)<br>", "");
        } else if ("S".equals(languageCode)){
            regex = "(.*?):\\x20*?(([^\\(]*)(\\(([^\\(]*)\\);?))([^\\(]*)?(\\(([^\\(]*)\\))?";
            bottomText = bottomText.replaceAll(regex, "<strong>$1:</strong><br>$3<br>$4<br>$6<br>$7");
            bottomText = bottomText.replace("<br><br>null", "");
        } else {
            // The label runs up to the last colon before a parenthesised part and is made bold.
            // Each parenthesised part and the text between them go on separate lines. Text without
            // such a colon is left unchanged.
            regex = "(.*):\\x20*?(\\(([^\\(]*)\\))([^\\(]*)(\\(([^\\(]*)\\))?([^\\(]*)?";
            bottomText = bottomText.replaceAll(regex, "<strong>$1:</strong><br>($3)<br>$4<br>($6)<br>$7");
            bottomText = bottomText.replace("<br>(null)<br>","");
            // Adds a space only after a colon preceded by a non-digit, so verse references like
            // "3:16" are untouched.
            bottomText = bottomText.replaceAll("(\\D:)","$1 ");
        }

        // if the string is not empty format the div of bottom note
        bottomText = (!bottomText.equals("")) ? "<span class=\"bottom\">" + bottomText + "</span>" : bottomText;

        return bottomText;
    }

	/**
	 * Strip html tags given a string of html code
	 *
	 * @param html the code with the tag to be stripped
	 * @param mode the strip mode; any other mode strips all tags
	 * @return html with the tags of that mode removed
	 */
	private static String stripTags(String html, String mode) {
		// An unknown mode such as "all" goes through Html.fromHtml, which drops every tag and
		// decodes entities.
		html = (mode.equals("p-a-b")) ? html.replaceAll("<(p|a|b|strong)([^>]*?)>", "").replaceAll("</(p|a|b|strong)>", "") :
				  (mode.equals("p-b")) ? html.replaceAll("<(p|b|strong)([^>]*?)>", "").replaceAll("</(p|b|strong)>", "") :
				  (mode.equals("not-p-a")) ? html.replaceAll("<(span|strong|q)([^>]*?)>", "").replaceAll("</(span|strong|q)>", "") :
				  (mode.equals("a")) ? html.replaceAll("<a([^>]*?)>", "").replace("</a>", "") :
				  (mode.equals("h2")) ? html.replaceAll("<h2([^>]*?)>", "").replace("</h2>", "") :
				  Html.fromHtml(html).toString();
		// Applied in every mode: "end.(see" becomes "end. (see".
		return html.replace(".(", ". (");
	}
}
