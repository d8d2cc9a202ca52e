/*
 * Reads the text on driver licence card images with Firebase ML Kit and turns it into a
 * DriverLicense holding name, number, dates and address parts. scanImage prepares the image,
 * cropping a camera bitmap to the card border unless it is pre-cropped, runs the on-device
 * recognizer, and passes the result to detectState, which names the region from keywords and from
 * where anchor labels sit in a 1008x637 reference frame. For four region codes the card is read
 * again by the cloud recognizer when a network is available, or else by scanBitmap on the device;
 * either pass calls dispatchState, which picks the region parser, while other codes go to
 * ScanCountdownTimer. scanImage must run first, since it sets the side, callback, bitmap and image
 * size that the later passes and parsers read, and the processing flag keeps scanBitmap and
 * scanCloudImage from starting while one is busy. Results and failures go back through
 * ScanCallback.
 */
package com.brararix.scanCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.brararix.callback.ScanCallback;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import org.apache.commons.lang3.math.NumberUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wrapper for firebase vision API for licence scanning
 */

public class LicenceScanner {

    /**
     * Pixel size of the image most recently prepared by scanImage or scanCloudImage; detectState
     * divides them by 1008 and 637 to scale its anchor windows, and the parsers compare block
     * corners against fractions of them.
     */
    int imageWidth, imageHeight;
    /**
     * Bitmap of the prepared card image, set by scanImage; scanBitmap recognizes it and
     * scanCloudImage returns it to the callback with the result.
     */
    Bitmap bitmap;
    /**
     * Card side given to scanImage, compared case-insensitively with "front" and "back";
     * scanBitmap passes it on to dispatchState.
     */
    String side;
    /**
     * Receiver for scanBitmap's results, set by scanImage; scanBitmap has no callback parameter of
     * its own.
     */
    ScanCallback callback;
    int firstPassMode = 1;
    int secondPassMode = 2;
    /**
     * Set by scanImage; when true a bitmap passed in is not cropped, and detectState accepts
     * Victoria and Queensland on either side, and the New South Wales and Western Australia
     * fronts, from their keywords alone without checking anchor positions.
     */
    boolean preCropped = false;
    /**
     * Busy flag shared by scanBitmap and scanCloudImage: each returns at once while it is true,
     * sets it before starting recognition and clears it in its listeners. scanImage clears it on
     * entry.
     */
    Boolean processing = false;
    /**
     * Singleton instance
     */
    private static LicenceScanner instance;
    /**
     * Weak reference set by setContext, so the scanner does not keep the Context alive; it is read
     * to load images from a file path and to check the network, so it must be set before either
     * happens.
     */
    private WeakReference<Context> contextRef;
    /**
     * Place of issue read from the UAE card being parsed. Once it is non-empty, later name blocks
     * of that card reuse it instead of reading the label.
     */
    private String placeOfIssue = "";
    /**
     * Factors from a reference layout to image pixels. detectState sets them from a 1008x637 frame
     * before testing anchor windows; scanCloudImage sets them from ScanStates.layoutWidth and
     * layoutHeight.
     */
    private float scaleX = 1,
            scaleY = 1;

    /**
     * Date formats supported
     */
    private static final String[] dateFormats = {
            "dd MMM yyyy", // "31 May 2001", "7 Jan 2001"
            "dd-MM-yyyy",
            "ddMMMyyyy",
            "dd/MM/yyyy",
            "dd.MM.yyyy",
            "dd.MM.yy"
    };

    /**
     * Leaves every field at its declared default. getInstance shares one instance, yet the
     * constructor stays public, so separate scanners with their own state can also be made.
     */
    public LicenceScanner() {

    }

    /**
     * Cuts a centred rectangle whose width is the border's share of the preview width, applied
     * to the bitmap width, and whose height follows the border's ratio. It then scales the crop to
     * 1008x637, the frame the layout thresholds are written in. If the rectangle does not fit,
     * createBitmap throws, the exception is caught, and null is returned.
     */
    private Bitmap cropToCardRatio(Bitmap bitmap) {

        Bitmap croppedBitmap = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Worked example: an 800-wide border on a 1000-wide preview gives 0.8, so a 2000x1500
            // bitmap yields a 1600-wide crop; with a 500-high border the height is 0.625 x 1600 =
            // 1000, leaving 250 pixels above and 200 to the left.
            float idCardRatio = ((float) ScanStates.borderWidth / ScanStates.previewWidth);
            float modifiedWidth = idCardRatio * ((float) width);
            float modifiedHeight = (((((float) ScanStates.borderHeight / ScanStates.borderWidth) * modifiedWidth)));
            float remainingHeightSpace = ((float) height - modifiedHeight) / 2.0f;
            float topPadding = remainingHeightSpace;

            float remainingWidthSpace = ((float) width - modifiedWidth) / 2.0f;
            croppedBitmap = Bitmap.createBitmap(bitmap, (int) remainingWidthSpace, (int) topPadding, (int) modifiedWidth, (int) modifiedHeight);
            // The filter flag is false, so resizing uses nearest-neighbour sampling rather than
            // bilinear filtering.
            croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, 1008, 637, false);
            Log.e("", "" + croppedBitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return croppedBitmap;
    }

    /**
     * Reads a suburb line such as "RICHMOND VIC 3121": the last run of digits, with an optional
     * minus sign, counts as the postcode only when it is exactly four characters long, so "-3121"
     * or a five-digit run leaves the license unchanged. The postcode is set only if none is stored
     * yet, but the suburb is overwritten whenever a postcode is found. For the example, removing
     * 3121 leaves "RICHMOND VIC ", the state becomes VIC, and the suburb "RICHMOND  " keeps its
     * trailing spaces because nothing is trimmed.
     */
    private DriverLicense parseAddressLine(DriverLicense license, String text) {
        Pattern p = Pattern.compile("-?\\d+");

        Matcher m = p.matcher(text);

        String postcodeTmp = "";
        while (m.find()) {
            System.out.println(m.group());
            postcodeTmp = m.group();
        }

        if (postcodeTmp.length() == 4) {
            if (license.postalCode.length() == 0) {
                license.postalCode = postcodeTmp;
            }

            // Every occurrence of the postcode text is removed; the space that followed the state
            // survives, which lets a state at the end of the line still match its space-padded
            // test.
            String raw = text.replace(postcodeTmp, "");

            // The states are tried in this order and the first space-padded abbreviation found
            // wins; a line with none leaves license.state as it was.
            if (raw.contains(" VIC ")) {
                license.state = "VIC";
            } else if (raw.contains(" NSW ")) {
                license.state = "NSW";
            } else if (raw.contains(" NT ")) {
                license.state = "NT";
            } else if (raw.contains(" ACT ")) {
                license.state = "ACT";
            } else if (raw.contains(" SA ")) {
                license.state = "SA";
            } else if (raw.contains(" TAS ")) {
                license.state = "TAS";
            } else if (raw.contains(" QLD ")) {
                license.state = "QLD";
            } else if (raw.contains(" WA ")) {
                license.state = "WA";
            }

            if (license.state.length() > 0) {
                raw = raw.replace(license.state, "");
            }

            // Line breaks are dropped so the suburb is one line; surrounding spaces stay.
            raw = raw.replaceAll("\\r|\\n", "");

            license.suburb = raw;
        }

        return license;
    }

    /**
     * Fills a license from an ACT card by walking its blocks, ignoring those with a single line. A
     * block whose text contains a licence-number label gives the number and expiry from the last
     * two words of its first label line. Other blocks of three or more lines are read line by
     * line: a line whose last word ends in a four-digit run is the suburb line and ends that
     * block, and before it the first line not naming the territory becomes the name and the next
     * one the address. Without an expiry, the latest ddMMMyyyy date in the text is used.
     */
    private DriverLicense parseAct(FirebaseVisionText block) {
        DriverLicense license = new DriverLicense();

        for (FirebaseVisionText.TextBlock b : block.getTextBlocks()) {
            if (b.getLines().size() == 1) {
                continue;
            }

            String lowercased = b.getText().toLowerCase();
            // The label is accepted under three spellings; only blocks of two or more lines get
            // here.
            if (lowercased.contains("licence no") || lowercased.contains("licenoe no") || lowercased.contains("lioenoe no")) {
                for (int i = 0; i < b.getLines().size(); i++) {
                    FirebaseVisionText.Line line = b.getLines().get(i);
                    String lowercasedLine = line.getText().toLowerCase();
                    if (lowercasedLine.contains("licence") || lowercasedLine.contains("licenoe") || lowercasedLine.contains("lioenoe")) {
                        if (license.number.length() == 0) {
                            // For a line "Licence No N D" the expiry is D and the number N. With a
                            // single word the expiry is still set before the number lookup throws;
                            // the exception is caught and the loop ends at the break below.
                            String[] split = b.getLines().get(i).getText().split(" ");
                            try {
                                license.expiry = split[split.length - 1];
                                license.number = split[split.length - 2];
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Only the first line naming the licence is tried, even when it yields no
                        // number.
                        break;
                    }
                }
            } else if (b.getLines().size() >= 3) {
                for (FirebaseVisionText.Line line : b.getLines()) {
                    // Only the last word is searched for the postcode, so digits earlier in the
                    // line, such as a house number, do not count.
                    FirebaseVisionText.Element lastWord = line.getElements().get(line.getElements().size() - 1);

                    Pattern p = Pattern.compile("-?\\d+");

                    Matcher m = p.matcher(lastWord.getText());

                    String postcodeTmp = "";
                    while (m.find()) {
                        System.out.println(m.group());
                        postcodeTmp = m.group();
                    }

                    // A four-character run marks the suburb line; a postcode already stored is
                    // kept.
                    if (postcodeTmp.length() == 4) {
                        if (license.postalCode.length() == 0) {
                            license.postalCode = postcodeTmp;
                        }
                        // A one-word line is the suburb with the postcode text cut out, so
                        // "AAA2600" gives "AAA"; a two-word line gives its first word.
                        if (line.getElements().size() == 1) {
                            license.suburb = line.getElements().get(line.getElements().size() - 1).getText().replace(license.postalCode, "");
                            break;
                        } else if (line.getElements().size() == 2) {
                            license.suburb = line.getElements().get(0).getText();
                            break;
                        } else {
                            // Three or more words: the last is the postcode, the one before is the
                            // state unless one is stored, and the rest join into the suburb, so "O
                            // CONNOR ACT 2602" gives suburb "O CONNOR" and state ACT.
                            String suburbTmp = "";
                            for (int j = 0; j < line.getElements().size(); j++) {
                                FirebaseVisionText.Element element = line.getElements().get(j);
                                if (j == line.getElements().size() - 1) {
                                    continue;
                                } else if (j == line.getElements().size() - 2) {
                                    if (license.state.length() == 0) {
                                        license.state = element.getText();
                                        continue;
                                    }
                                    continue;
                                }

                                if (suburbTmp.length() > 0) {
                                    suburbTmp = suburbTmp + " " + element.getText();
                                } else {
                                    suburbTmp = element.getText();
                                }
                            }

                            license.suburb = suburbTmp;

                            if (license.expiry.length() == 0) {
                                // The same block is also searched for an expiry on the line after
                                // an "expiry" label.
                                parseExpiryBlock(b, license);
                            }

                            break;
                        }


                    } else {
                        // Lines mentioning the capital territory are skipped for both name and
                        // address.
                        if (license.name.length() == 0) {
                            if (!line.getText().toLowerCase().contains("capital territory")) {
                                String[] components = line.getText().split(" ");
                                String firstName = components[0];

                                // The first word moves to the end: "AAA BBB CCC" becomes " BBB CCC
                                // AAA", keeping a leading space; replace also removes any other
                                // copy of that word in the line.
                                license.name = line.getText().replace(firstName, "") + " " + firstName;
                                continue;
                            }
                        }
                        // Reached for the line after the name, since the continue above stops the
                        // name line from also becoming the address.
                        if (license.address.length() == 0) {
                            if (!line.getText().toLowerCase().contains("capital territory")) {
                                license.address = line.getText();
                                continue;
                            }
                        }
                    }
                }
            }
        }

        if (license.expiry.length() == 0) {
            // Fallback over the whole card text: each space-separated word that parses as
            // ddMMMyyyy counts and the latest one is returned.
            license.expiry = formatLatestDate(block.getText(), "ddMMMyyyy");
        }

        license.area = "australian capital territory";

        return license;
    }

    /**
     * Builds a Queensland license from one side. On the front each block is tested in turn for a
     * nine-digit licence number, a "cence no" label, an "expiry" label, and otherwise for name,
     * date of birth and expiry; number, expiry and date of birth keep the first value found, while
     * the name can be replaced by a later matching block. On the back the first block of two or
     * more lines that holds no terms text, gov.au link or " number" label is read as the address.
     * The name is trimmed and its line breaks turned into spaces before the area is set.
     */
    private DriverLicense parseQueensland(FirebaseVisionText block, String sides) {
        DriverLicense license = new DriverLicense();

        int h = imageHeight / 637;
        double w = imageWidth / 1008;

        if (sides.equalsIgnoreCase("front")) {
            for (int position = 0; position < block.getTextBlocks().size(); position++) {
                Point p = null;
                FirebaseVisionText.TextBlock d = block.getTextBlocks().get(position);

                Log.e("blockText", "" + d.getText());

                //check if element is drivers license number
                String strTemp = d.getText().replace(",", " ").replaceAll("[\\D]", "");
                int number = 0;
                try {
                    // A block without digits gives an empty string, which makes parseInt throw;
                    // the catch leaves number at zero so the block is not taken.
                    number = Integer.parseInt(strTemp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Accepted only from blocks of one or two lines with exactly nine digits that are
                // not all zero, and only while no number is stored.
                if ((d.getLines().size() == 1 || d.getLines().size() == 2) && strTemp.length() == 9 && number > 0) {
                    if (license.number.length() == 0) {
                        license.number = strTemp;
                    }
                }

                try {
                    // The block's first corner point is its position; when that fails the top-left
                    // of the bounding box is tried.
                    p = d.getCornerPoints()[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (p == null) {
                    try {
                        p = new Point(d.getBoundingBox().left, d.getBoundingBox().top);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // "cence no" is a substring test, so the start of the word licence need not be
                // present.
                if (d.getText().toLowerCase().contains("cence no")) {
                    if (license.number.length() == 0) {
                        // A multi-line label block holds the number on its last line; a one-line
                        // label takes it from the next block, unless that block contains "driver"
                        // or "cence".
                        if (d.getLines().size() > 1) {
                            strTemp = d.getLines().get(d.getLines().size() - 1).getText().replace(",", " ").replaceAll("[\\D]", "");
                            number = 0;
                            try {
                                number = Integer.parseInt(strTemp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (strTemp.length() == 9 && number > 0) {
                                if (license.number.length() == 0) {
                                    license.number = strTemp;
                                }
                            }
                        } else {
                            if (position + 1 < block.getTextBlocks().size()) {
                                if (!block.getTextBlocks().get(position + 1).getText().contains("driver") && !block.getTextBlocks().get(position + 1).getText().contains("cence")) {
                                    strTemp = block.getTextBlocks().get(position + 1).getText().replace(",", " ").replaceAll("[\\D]", "");
                                    number = 0;
                                    try {
                                        number = Integer.parseInt(strTemp);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (strTemp.length() == 9 && number > 0) {
                                        if (license.number.length() == 0) {
                                            license.number = strTemp;
                                        }
                                    }
                                }

                            }
                        }
                    }

                } else if (d.getText().toLowerCase().contains("expiry")) {
                    if (license.expiry.length() == 0) {
                        String oneBlock = "";
                        // Counts dots as the pieces from splitting on a dot minus one; "Expiry
                        // 1.2.3" has two.
                        int numofDots = d.getText().trim().split("\\.").length - 1;
                        Log.e("Dots %d", "" + numofDots);
                        // With two dots the whole card text, not just this block, is searched, and
                        // its last numeric date is read as dd.MM.yy and written as dd/MM/yyyy.
                        if (numofDots == 2) {
                            oneBlock = block.getText().trim();
                            license.expiry = formatLatestDateByType(oneBlock, "dd/MM/yyyy", "exp");
                        } else if ((numofDots == 4 || numofDots == 8 || numofDots == 12 || numofDots == 16) && d.getText().split(" ").length - 1 >= 1) {
                            // Four, eight, twelve or sixteen dots with a space present: the last
                            // eight characters of the block are taken as one dd.MM.yy date, so
                            // "Expiry AA.BB.CC DD.EE.FF" gives "DD.EE.FF".
                            oneBlock = d.getText().substring((d.getText().trim().length() - 8), d.getText().length());
                            license.expiry = formatLatestDateByType(oneBlock, "dd/MM/yyyy", "exp");
                        }
                    }
                } else {
                    // A two-line block on the left is the name when it has no digits, written
                    // second line first: lines "AAA" and "BBB" give "BBB AAA". The continue skips
                    // later tests for such blocks even when digits left the name unset.
                    if (d.getLines().size() == 2 && p.x < (imageWidth * 0.25 * w)) {
                        if (!d.getText().matches(".*\\d.*")) {
                            license.name = d.getLines().get(1).getText() + " " + d.getLines().get(0).getText();
                        }
                        continue;
                    }

                    // A one-line all-capital block on the left that follows another one-line
                    // all-capital block also gives a name, this block's text first: "BBB" after
                    // "AAA" gives "BBB AAA".
                    if (position > 0 && d.getLines().size() == 1 && (d.getText().equals(d.getText().toUpperCase())) && block.getTextBlocks().get(position - 1).getLines().size() == 1 && (block.getTextBlocks().get(position - 1).getText().equals(block.getTextBlocks().get(position - 1).getText().toUpperCase())) && p.x < (imageWidth * 0.25 * w)) {
                        license.name = d.getText() + " " + block.getTextBlocks().get(position - 1).getText();
                        continue;
                    }

                    // Dates of birth are found with mixed-case month names as in dd MMM yyyy, and
                    // the latest one in the block is written as dd/MM/yyyy.
                    if (license.dob.length() == 0 && d.getText().contains("DOB")) {
                        license.dob = formatLatestDateByType(d.getText(), "dd/MM/yyyy", "DOB");
                    }

                    // Same dot-count rule as for an "expiry" block, tried on any other block while
                    // no expiry is stored.
                    if (license.expiry.length() == 0) {
                        String oneBlock = "";
                        int numofDots = d.getText().trim().split("\\.").length - 1;
                        if (numofDots == 2) {
                            oneBlock = block.getText().trim();
                            license.expiry = formatLatestDateByType(oneBlock, "dd/MM/yyyy", "exp");
                        } else if ((numofDots == 4 || numofDots == 8 || numofDots == 12 || numofDots == 16) && d.getText().split(" ").length - 1 >= 1) {
                            oneBlock = d.getText().substring((d.getText().trim().length() - 8), d.getText().length());
                            license.expiry = formatLatestDateByType(oneBlock, "dd/MM/yyyy", "exp");
                        }
                    }
                }
            }
        } else {
            // Only the first block that looks like an address is used
            for (FirebaseVisionText.TextBlock d : block.getTextBlocks()) {
                // Single-line blocks cannot hold a street line together with its suburb line.
                if (d.getLines().size() < 2) {
                    continue;
                }

                // Blocks with terms text, a gov.au link or a " number" label are not addresses.
                if ((d.getText().contains("terms")) || (d.getText().contains("gov.au")) || (d.getText().contains(" number"))) {
                    continue;
                }

                parseAddressBlock(d, license);

                // The unparsed block text is kept as well; the break leaves later blocks unread.
                license.rawAddress = d.getText();

                break;
            }

        }

        license.name = license.name.trim().replace("\n", " ");

        license.area = "queensland";

        return license;
    }

    /**
     * Sends recognized text to the parser chosen by the region code in style and by side, both
     * compared case-insensitively. The given license, or a new one when it is null, is returned
     * unchanged when there are no blocks, when no branch applies, and for a Victorian back
     * mentioning "affix" or "label"; otherwise the parser's own new license is returned. Null
     * comes back for a New South Wales or South Australian back and for a Tasmanian or Northern
     * Territory card on any side other than front. ACT, Queensland and UAE cards use one parser
     * for both sides, Western Australia separate front and back parsers.
     */
    private DriverLicense dispatchState(FirebaseVisionText block, String side, String style, DriverLicense license, int passNumber) {
        if (license == null) {
            license = new DriverLicense();
        }

        if (block.getTextBlocks().size() == 0) {
            return license;
        } else if (style.equalsIgnoreCase("AUvic") && side.equalsIgnoreCase("front")) {
            return parseVictoriaFront(block);
        } else if (style.equalsIgnoreCase("AUvic") && side.equalsIgnoreCase("back")) {
            // Repeats parseVictoriaBack's own check, so such a back returns the caller's license
            // rather than a fresh empty one.
            if (block.getText().toLowerCase().contains("affix") || block.getText().toLowerCase().contains("label")) {
                return license;
            }
            return parseVictoriaBack(block);
        } else if (style.equalsIgnoreCase("AUact")) {
            return parseAct(block);
        } else if (style.equalsIgnoreCase("AUnsw") && side.equalsIgnoreCase("front")) {
            return parseNewSouthWales(block);
        } else if (style.equalsIgnoreCase("AUnsw") && side.equalsIgnoreCase("back")) {
            return null;
        } else if (style.equalsIgnoreCase("AUtas") && side.equalsIgnoreCase("front")) {
            return parseTasmania(block);
        } else if (style.equalsIgnoreCase("AUtas")) {
            return null;
        } else if (style.equalsIgnoreCase("AUsa") && side.equalsIgnoreCase("front")) {
            return parseSouthAustralia(block);
        } else if (style.equalsIgnoreCase("AUsa") && side.equalsIgnoreCase("back")) {
            return null;
        } else if (style.equalsIgnoreCase("AUnt") && side.equalsIgnoreCase("front")) {
            return parseNorthernTerritory(block);
        } else if (style.equalsIgnoreCase("AUnt")) {
            return null;
        } else if (style.equalsIgnoreCase("AUwa") && side.equalsIgnoreCase("front")) {
            return parseWesternAustralia(block);
        } else if (style.equalsIgnoreCase("AUwa")) {
            return parseWesternAustraliaBack(block);
        } else if (style.equalsIgnoreCase("AUqld")) {
            if (side.equalsIgnoreCase("front")) {
                return parseQueensland(block, side);
            } else {

                return parseQueensland(block, side);
            }
        } else if (style.equalsIgnoreCase("AE")) {
            return parseUnitedArabEmirates(block);
        }

        return license;
    }

    /**
     * Creates one shared scanner on the first call and returns that same object afterwards; its
     * fields carry state from one scan to the next.
     */
    public static LicenceScanner getInstance() {
        if (instance == null) {
            instance = new LicenceScanner();
        }
        return instance;
    }

    /**
     * Names the card's region from the recognized text and side. Keyword tests run in a fixed
     * else-if order, Victoria first, and the first branch whose keywords match decides, even when
     * its position checks then fail and it falls through to the empty result. Several branches
     * also need an anchor label's top-left corner inside a window of the 1008x637 reference frame,
     * unless preCropped is set. The result is empty when no region is accepted or for backs with
     * the listed New South Wales or South Australian service texts; "-nocloud" codes mark some
     * Victorian and Western Australian backs. Only the Victorian branch writes to the license,
     * setting its area.
     */
    private String detectState(FirebaseVisionText block, String side, DriverLicense license, int pass) {
        DriverLicense detectionLicense;
        if (license == null) {
            detectionLicense = new DriverLicense();
        } else {
            detectionLicense = license;
        }
        if (block.getTextBlocks().size() == 0) {
            return "";
        }
        // Positions below are given in a 1008x637 frame and multiplied by these factors, so a
        // 2016x1274 image gives 2 and 2, while 504x318 gives 0.5 and about 0.5. For example, the
        // "vict" anchor at x 260..320, y 28..68 becomes x 520..640, y 56..136 on the 2016x1274
        // image.
        scaleY = (float) imageHeight / 637;
        scaleX = (float) imageWidth / 1008;
        // Keyword tests look inside single lines, lower-cased, so a phrase split across two lines
        // does not match; the driving phrase counts only together with "conditions".
        if (containsTextInBlocks("victoria", block.getTextBlocks())
                || containsTextInBlocks("vicroads", block.getTextBlocks())
                || containsTextInBlocks("victoria australia", block.getTextBlocks())
                || (containsTextInBlocks("carry licence when driving", block.getTextBlocks()) && containsTextInBlocks("conditions", block.getTextBlocks()))) {
            // scanImage passes its own license here, so the license scanCloudImage hands back on
            // failure already carries this area.
            detectionLicense.area = "victoria australia";

            // With a pre-cropped image the keywords are enough and the anchor windows below are
            // skipped.
            if (preCropped) {
                return "AUvic";
            }

            if (side.equalsIgnoreCase("front")) {
                // The label words typ, cond or date, drive and no must all appear before anchors
                // are checked; "no" is a bare substring and matches inside many words.
                if (containsTextInBlocks("typ", block.getTextBlocks()) && (containsTextInBlocks("cond", block.getTextBlocks()) || containsTextInBlocks("date", block.getTextBlocks())) && containsTextInBlocks("drive", block.getTextBlocks()) && containsTextInBlocks("no", block.getTextBlocks())) {
                    for (int i = 0; i < block.getTextBlocks().size(); i++) {
                        FirebaseVisionText.TextBlock b = block.getTextBlocks().get(i);

                        // Any one of the three anchors inside its window is enough; a label found
                        // outside its window is ignored and the loop goes on.
                        if (b.getText().toLowerCase().contains("vict")) {
                            Point p = b.getCornerPoints()[0];
                            if (p.x > (scaleX * 260) && p.x < (scaleX * 320) && p.y > (scaleY * 28) && p.y < (scaleY * 68)) {
                                return "AUvic";
                            }
                        }

                        if (b.getText().toLowerCase().contains("heavy")) {
                            Point p = b.getCornerPoints()[0];
                            if (p.x > (scaleX * 70) && p.x < (scaleX * 130) && p.y > (scaleY * 28) && p.y < (scaleY * 68)) {
                                return "AUvic";
                            }
                        }

                        if (b.getText().toLowerCase().contains("vicroads") || b.getText().toLowerCase().contains("vic roads")) {
                            Point p = b.getCornerPoints()[0];
                            if (p.x > (scaleX * 700) && p.x < (scaleX * 760) && p.y > (scaleY * 515) && p.y < (scaleY * 555)) {
                                return "AUvic";
                            }
                        }
                    }
                }
            } else if (side.equalsIgnoreCase("back")) {
                // On the back, the "condition" anchor and the "vicroads" anchor each accept the
                // card; a block containing both words is tested only as "condition".
                for (int i = 0; i < block.getTextBlocks().size(); i++) {
                    FirebaseVisionText.TextBlock b = block.getTextBlocks().get(i);

                    if (b.getText().toLowerCase().contains("condition")) {
                        Point p = b.getCornerPoints()[0];
                        if (p.x > (scaleX * 73) && p.x < (scaleX * 133) && p.y > (scaleY * 44) && p.y < (scaleY * 84)) {
                            // Here "affix" or "label" anywhere in the card text gives the -nocloud
                            // code, while for the vicroads anchor below only that block's own text
                            // is checked.
                            if (block.getText().toLowerCase().contains("affix") || block.getText().toLowerCase().contains("label")) {
                                return "AUvic-nocloud";
                            }
                            return "AUvic";
                        }
                    } else if (b.getText().toLowerCase().contains("vicroads")) {
                        Point p = b.getCornerPoints()[0];
                        if (p.x > (scaleX * 90) && p.x < (scaleX * 150) && p.y > (scaleY * 393) && p.y < (scaleY * 433)) {
                            if (b.getText().toLowerCase().contains("affix") || b.getText().toLowerCase().contains("label")) {
                                return " AUvic-nocloud";
                            }
                            return "AUvic";
                        }
                    }
                }
            }
        } else if (block.getText().toLowerCase().contains("australian capital territory") || (block.getText().toLowerCase().contains("capital territory"))) {
            // Capital territory cards are accepted on either side with no position check.
            return "AUact";
        } else if ((block.getText().toLowerCase().contains("new south wales") || (block.getText().toLowerCase().contains("new south")) || (block.getText().toLowerCase().contains("south wales"))) && side.equalsIgnoreCase("front")) {
            // New South Wales is tested only for a front; a back with these words goes on to the
            // later branches.
            if (preCropped) {
                return "AUnsw";
            } else {
                // Five label phrases must all occur; then either the "birth" block at x 430..500,
                // y 520..560 or the "licence no" block at x 40..100, y 340..380, in reference
                // units, accepts the card.
                if (block.getText().toLowerCase().contains("birth") && block.getText().toLowerCase().contains("expiry") && block.getText().toLowerCase().contains("class") && block.getText().toLowerCase().contains("driver licence") && block.getText().toLowerCase().contains("no.")) {
                    for (int i = 0; i < block.getTextBlocks().size(); i++) {
                        FirebaseVisionText.TextBlock b = block.getTextBlocks().get(i);

                        if (b.getText().toLowerCase().contains("birth")) {
                            Point p = b.getCornerPoints()[0];
                            if (p.x > (scaleX * 430) && p.x < (scaleX * 500) && p.y > (scaleY * 520) && p.y < (scaleY * 560)) {
                                return "AUnsw";
                            }
                        }

                        if (b.getText().toLowerCase().contains("licence no")) {
                            Point p = b.getCornerPoints()[0];
                            if (p.x > (scaleX * 40) && p.x < (scaleX * 100) && p.y > (scaleY * 340) && p.y < (scaleY * 380)) {
                                return "AUnsw";
                            }

                        }

                    }
                }
            }
        } else if ((block.getText().toLowerCase().contains("myrta") || (block.getText().toLowerCase().contains("maritime services") && block.getText().toLowerCase().contains("locked"))) && (side.equalsIgnoreCase("back"))) {
            // Backs with these service texts return the empty code, and because the chain stops
            // here the Tasmanian and later tests are not tried.
            return "";
        } else if (block.getText().toLowerCase().contains("tasmani") || block.getText().toLowerCase().contains("tasmania") || block.getText().toLowerCase().contains("tasmana") || (block.getText().toLowerCase().contains("tas") && block.getText().toLowerCase().contains("nia"))) {
            // Tasmania is accepted on either side without a position check; the last test only
            // needs "tas" and "nia" anywhere in the text, in any order.
            return "AUtas";
        } else if (block.getText().toLowerCase().contains("south australia") && side.equalsIgnoreCase("front")) {
            // Accepted on the front from the state name alone.
            return "AUsa";
        } else if ((block.getText().toLowerCase().contains("sa.gov") || block.getText().toLowerCase().contains("maritime services sa")) && side.equalsIgnoreCase("back")) {
            return "";
        } else if (block.getText().toLowerCase().contains("northern territory") || block.getText().toLowerCase().contains("nyorthern territory") || block.getText().toLowerCase().contains("orthern territory") || (block.getText().toLowerCase().contains("nort") && block.getText().toLowerCase().contains("tory"))) {
            // Northern Territory cards are accepted on either side from any of these texts, the
            // last needing only "nort" and "tory" anywhere.
            return "AUnt";
        } else if ((block.getText().toLowerCase().contains("western australia") || (block.getText().toLowerCase().contains("ern aus")) || (block.getText().toLowerCase().contains("western aus"))) && side.equalsIgnoreCase("front")) {
            // Western Australian fronts: keywords suffice when pre-cropped, otherwise five label
            // phrases and then two rounds of anchor checks.
            if (preCropped) {
                return "AUwa";
            } else {

                if (block.getText().toLowerCase().contains("expiry date") && block.getText().toLowerCase().contains("date of") && block.getText().toLowerCase().contains("number") && block.getText().toLowerCase().contains("class") && block.getText().toLowerCase().contains("driver's licence")) {
                    // Set when any "class" or "expiry" block starts between x 10 and 80 reference
                    // units, at any height; the second loop runs only then. With a 2016-wide image
                    // scaleX is 2, so the range is 20..160 pixels.
                    int anchorFound = 0;
                    for (int i = 0; i < block.getTextBlocks().size(); i++) {
                        FirebaseVisionText.TextBlock b = block.getTextBlocks().get(i);
                        Point p = b.getCornerPoints()[0];

                        if (b.getText().toLowerCase().contains("class") || b.getText().toLowerCase().contains("expiry")) {
                            if (p.x < (scaleX * 80) && p.x > (scaleX * 10)) {
                                anchorFound = 1;
                            }
                        }
                    }

                    if (anchorFound != 0) {
                        for (int i = 0; i < block.getTextBlocks().size(); i++) {
                            FirebaseVisionText.TextBlock b = block.getTextBlocks().get(i);
                            Point p = b.getCornerPoints()[0];

                            // Either anchor accepts: "birth" within x 320..430, y 350..440, or
                            // "number" within x 720..820, y 140..200, in reference units.
                            if (b.getText().toLowerCase().contains("birth")) {
                                if (p.x > (scaleX * 320) && p.x < (scaleX * 430) && p.y > (scaleY * 350) && p.y < (scaleY * 440)) {
                                    return "AUwa";
                                }
                            }

                            if (b.getText().toLowerCase().contains("number")) {
                                p = b.getCornerPoints()[0];
                                if (p.x > (scaleX * 720) && p.x < (scaleX * 820) && p.y > (scaleY * 140) && p.y < (scaleY * 200)) {
                                    return "AUwa";

                                }
                            }
                        }
                    }
                }
            }
        } else if ((block.getText().toLowerCase().contains("sued in") || block.getText().toLowerCase().contains("stern aus"))
                && block.getText().toLowerCase().contains("birth")
                && block.getText().toLowerCase().contains("expiry") && side.equalsIgnoreCase("back")) {
            // Western Australian backs, found by "sued in" or "stern aus" with "birth" and
            // "expiry", count hits of an "issued" anchor near the top-left and an "expiry" anchor
            // lower in the same column. The & operators evaluate every comparison but give the
            // same truth value as &&.
            int anchorCount = 0;
            for (int position = 0; position < block.getTextBlocks().size(); position++) {
                FirebaseVisionText.TextBlock d = block.getTextBlocks().get(position);
                Point p = d.getCornerPoints()[0];

                if (d.getText().toLowerCase().contains("issued") && p.x > (scaleX * 60) & p.x < (scaleX * 120) & p.y > (scaleY * 20) & p.y < (scaleY * 60)) {
                    anchorCount++;

                }

                if (d.getText().toLowerCase().contains("expiry") && p.x > (scaleX * 60) & p.x < (scaleX * 120) & p.y > (scaleY * 290) & p.y < (scaleY * 330)) {
                    anchorCount++;

                }
            }

            // Counts " WA " followed by four digits in the whole card text.
            ArrayList<String> postcodeList = new ArrayList<>();

            Pattern p = Pattern.compile(" WA [0-9]{4}");

            Matcher m = p.matcher(block.getText());

            while (m.find()) {
                postcodeList.add(m.group());
            }

            // Exactly one postcode match gives "AUwa"; none or several give "AUwa-nocloud". Any
            // anchor count other than two leaves the result empty.
            boolean includePostcode = postcodeList.size() == 1;

            if (anchorCount == 2) {
                if (includePostcode) {
                    return "AUwa";
                } else {
                    return "AUwa-nocloud";
                }
            }

        } else if ((block.getText().toLowerCase().contains("queens")) || (block.getText().toLowerCase().contains("qld.gov"))) {
            // "queens" or "qld.gov" selects Queensland on either side; unless pre-cropped, an
            // anchor must also sit in its window.
            if (preCropped) {
                return "AUqld";
            } else {
                if (side.equalsIgnoreCase("front")) {
                    // The front needs five label words, then any of three anchors: "dob" at x
                    // 280..340, y 180..220, "heavy" at x 50..110, y 50..90, or "licence no" at x
                    // 690..790, y 20..80.
                    if (block.getText().toLowerCase().contains("dob") && block.getText().toLowerCase().contains("expiry") && block.getText().toLowerCase().contains("drive") && block.getText().toLowerCase().contains("licence") && block.getText().toLowerCase().contains("no.")) {
                        for (int i = 0; i < block.getTextBlocks().size(); i++) {
                            FirebaseVisionText.TextBlock b = block.getTextBlocks().get(i);

                            if (b.getText().toLowerCase().contains("dob")) {
                                Point p = b.getCornerPoints()[0];
                                if (p.x > (scaleX * 280) && p.x < (scaleX * 340) && p.y > (scaleY * 180) && p.y < (scaleY * 220)) {
                                    return "AUqld";
                                }
                            }

                            if (b.getText().toLowerCase().contains("heavy")) {
                                Point p = b.getCornerPoints()[0];
                                if (p.x > (scaleX * 50) && p.x < (scaleX * 110) && p.y > (scaleY * 50) && p.y < (scaleY * 90)) {
                                    return "AUqld";
                                }
                            }

                            if (b.getText().toLowerCase().contains("licence no")) {
                                Point p = b.getCornerPoints()[0];
                                if (p.x > (scaleX * 690) && p.x < (scaleX * 790) && p.y > (scaleY * 20) && p.y < (scaleY * 80)) {
                                    return "AUqld";
                                }
                            }
                        }
                    }
                } else if (side.equalsIgnoreCase("back")) {
                    for (int i = 0; i < block.getTextBlocks().size(); i++) {
                        FirebaseVisionText.TextBlock b = block.getTextBlocks().get(i);

                        // "Update" and "Drive Safely" are matched case-sensitively, the other
                        // words lower-cased; the first pair must start at x 20..120, y 200..280.
                        if (b.getText().toLowerCase().contains("view") || b.getText().contains("Update")) {
                            Point p = b.getCornerPoints()[0];
                            if (p.x > (scaleX * 20) && p.x < (scaleX * 120) && p.y > (scaleY * 200) && p.y < (scaleY * 280)) {
                                return "AUqld";
                            }
                        } else if (b.getText().toLowerCase().contains("card") || b.getText().contains("Drive Safely")) {
                            // The second pair must start at x 370..510, y 510..550.
                            Point p = b.getCornerPoints()[0];
                            if (p.x > (scaleX * 370) && p.x < (scaleX * 510) && p.y > (scaleY * 510) && p.y < (scaleY * 550)) {
                                return "AUqld";
                            }
                        }
                    }
                }
            }
        } else if ((block.getText().toLowerCase().contains("united arab emirates")) || (block.getText().toLowerCase().contains("united arab"))) {
            // United Arab Emirates cards are accepted on either side from "united arab" alone.
            return "AE";
        }

        // Also reached when a branch matched its keywords but no anchor fell inside a window.
        return "";
    }

    /**
     * Returns the latest date among the space-separated words of text that parse with the pattern
     * formatIn, written back in that same pattern, or an empty string when none parse. Parsing
     * uses a new lenient SimpleDateFormat in the default locale and reads only a prefix of each
     * word, so trailing punctuation after a date does not stop it.
     */
    private String formatLatestDate(String text, String formatIn) {
        List<Date> dates = new ArrayList<Date>();

        try {
            String[] dateArray = text.split(" ");
            // java.time exists only from API 26, so older devices skip this pattern check and go
            // straight to SimpleDateFormat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Throws for an invalid pattern
                DateTimeFormatter.ofPattern(formatIn);
            }

            dates = new ArrayList<Date>();
            for (String dateStr : dateArray) {
                try {
                    dates.add(new SimpleDateFormat(formatIn).parse(dateStr));
                } catch (Exception e) {
                    // Words that are not dates are skipped one by one.
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("dates: " + dates);
        // Dates sort in ascending time order, so the last one is the latest.
        Collections.sort(dates);

        if (dates.size() > 0) {
            Date latestDate = dates.get(dates.size() - 1);
            return new SimpleDateFormat(formatIn).format(latestDate);

        }

        return "";
    }

    /**
     * Finds date strings in text with a pattern chosen by kind, parses them, and returns the
     * latest one formatted with formatIn, or an empty string. Kind "exp" looks for numeric dates
     * read as dd.MM.yy, "NSW" for upper-case month names and any other kind for mixed-case month
     * names, both read as dd MMM yyyy in the default locale. The kind is compared
     * case-insensitively.
     */
    private String formatLatestDateByType(String text, String formatIn, String exp) {
        // A month written with Ř in place of R, such as APŘ, then matches the month patterns.
        if (text.contains("Ř")) {
            text = text.replace("Ř", "R");
        }

        List<Date> dates = new ArrayList<Date>();

        try {
            String dateArray[] = text.split(" ");
            boolean expOrDOB = exp.equalsIgnoreCase("exp");

            String[] dateStrs = null;
            String dateFormate = "dd/MM/yyyy";
            if (expOrDOB) {
                // findNumericDates keeps just the last numeric match, and the second array slot
                // stays null; null slots make parse throw and are skipped by the catch below.
                dateStrs = findNumericDates(text);
                // A numeric date with slashes or dashes does not parse under this dot pattern and
                // is dropped. SimpleDateFormat places the two-digit year within 80 years before
                // and 20 after the time the format is created.
                dateFormate = "dd.MM.yy";
            } else if (exp.equalsIgnoreCase("NSW")) {
                // At most the first two upper-case matches are returned; further ones are dropped.
                dateStrs = findUpperDateStrings(text);
                dateFormate = "dd MMM yyyy";
            } else {
                dateStrs = findDateStrings(text.trim());
                dateFormate = "dd MMM yyyy";
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Throws for an invalid pattern
                DateTimeFormatter.ofPattern(dateFormate);
            }

            dates = new ArrayList<Date>();
            for (String dateStr : dateStrs) {
                try {
                    dates.add(new SimpleDateFormat(dateFormate).parse(dateStr));
                } catch (Exception e) {
                    continue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("dates: " + dates);
        Collections.sort(dates);

        if (dates.size() > 0) {
            Date latestDate = dates.get(dates.size() - 1);
            return new SimpleDateFormat(formatIn).format(latestDate);

        }

        return "";
    }

    /**
     * Writes date as dd-MM-yyyy, or returns an empty string if formatting throws.
     */
    private String formatDate(Date date) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy").format(date);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Reads an address block line by line into the license, doing nothing if an address is already
     * stored. A line whose last word's final digit run is four characters long is the suburb line:
     * it sets the postcode if missing, the suburb and possibly the state, and ends the loop; lines
     * before it may become the address, but only the first one is kept. Afterwards any copy of the
     * stored name inside the address is removed.
     */
    private void parseAddressBlock(FirebaseVisionText.TextBlock block, DriverLicense license) {
        if (license.address.length() > 0) {
            return;
        }

        for (FirebaseVisionText.Line line : block.getLines()) {
            FirebaseVisionText.Element lastWord = line.getElements().get(line.getElements().size() - 1);

            Pattern p = Pattern.compile("-?\\d+");

            Matcher m = p.matcher(lastWord.getText());

            String postcodeTmp = "";
            while (m.find()) {
                System.out.println(m.group());
                postcodeTmp = m.group();
            }

            if (postcodeTmp.length() == 4) {
                if (license.postalCode.length() == 0) {
                    license.postalCode = postcodeTmp;
                }
                if (line.getElements().size() == 1) {
                    // For a one-word line such as "AAA3000" the suburb is "AAA"; the postcode is
                    // applied as a regular expression, which for plain digits matches itself.
                    license.suburb = line.getText().replaceAll(license.postalCode, "");
                    break;
                } else if (line.getElements().size() == 2) {
                    license.suburb = line.getElements().get(0).getText();
                    break;
                } else {
                    // With exactly three words and an area already containing "queensland", the
                    // first two words make the suburb and the method returns at once, without the
                    // expiry lookup or the name removal below.
                    if (line.getElements().size() == 3) {
                        if (license.area.contains("queensland")) {
                            license.suburb = line.getElements().get(0).getText() + " " + line.getElements().get(1).getText();
                            return;
                        }
                    }

                    StringBuilder suburbTmpBuilder = new StringBuilder();
                    for (int j = 0; j < line.getElements().size(); j++) {
                        FirebaseVisionText.Element element = line.getElements().get(j);
                        if (j == line.getElements().size() - 1) {
                            continue;
                        } else if (j == line.getElements().size() - 2) {
                            // For an area containing "south australia" the word before the
                            // postcode stays in the suburb and no state is taken from it;
                            // otherwise it is the state, set only if none is stored.
                            if (license.area.contains("south australia")) {
                            } else {
                                if (license.state.length() == 0) {
                                    license.state = element.getText();
                                }

                                continue;
                            }

                        }

                        if (suburbTmpBuilder.length() > 0) {
                            suburbTmpBuilder.append(" ");
                        }

                        suburbTmpBuilder.append(element.getText());
                    }

                    license.suburb = suburbTmpBuilder.toString();

                    // Only lines of three or more words lead to a search of the same block for an
                    // expiry label.
                    if (license.expiry.length() == 0) {
                        parseExpiryBlock(block, license);
                    }

                    break;
                }
            } else {
                // Lines before the suburb line are candidates; the first one wins.
                if (license.address.length() == 0) {
                    license.address = line.getText();
                }
            }
        }

        // An empty name is contained in any address, and replacing it changes nothing.
        if (license.address.contains(license.name)) {
            license.address = license.address.replace(license.name, "");
        }
    }

    /**
     * Returns true as soon as any line of any block contains text once the line is lower-cased;
     * text itself is not lower-cased, so callers must pass it in lower case, and a phrase spread
     * over two lines is not found.
     */
    private boolean containsTextInBlocks(String text, List<FirebaseVisionText.TextBlock> blocks) {
        for (int i = 0; i < blocks.size(); i++) {
            List<FirebaseVisionText.Line> lines = blocks.get(i).getLines();

            for (int j = 0; j < lines.size(); j++) {
                if (lines.get(j).getText().toLowerCase().contains(text)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns a two-slot array with the first two dates written as day, space, mixed-case
     * three-letter month, space, four-digit year; unused slots stay null. A third match throws
     * ArrayIndexOutOfBoundsException, which is caught and printed, and so does every later one
     * because the counter no longer moves.
     */
    private String[] findDateStrings(String input) {
        String[] result = new String[2];
        // The day may be one digit, 00..29 or 30..31; for a day of 35 no two-digit form fits, so
        // the match starts at the 5 and takes a one-digit day.
        Matcher matcher = Pattern.compile("(([0-9])|([0-2][0-9])|([3][0-1])) (Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec) \\d{4}").matcher(input);

        int j = 0;
        while (matcher.find()) {
            try {
                result[j] = matcher.group();
                j++;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Builds a New South Wales front license in three rounds. First each block after the first is
     * read by line count: one line may be the name; two lines an expiry, birth date, number or
     * address block; longer blocks naming a licence give the number and address around the
     * "Licence No" line; three all-capital lines an address. Then every line of the card is
     * scanned in order for a name, a NSW suburb line, a pair of dates and a number between a
     * licence-number label and a class label. Finally, if either date is empty, the expiry is set
     * to the latest upper-case month date.
     */
    private DriverLicense parseNewSouthWales(FirebaseVisionText block) {
        DriverLicense license = new DriverLicense();

        int h = imageHeight / 637;
        double w = imageWidth / 1008;

        for (FirebaseVisionText.TextBlock b : block.getTextBlocks()) {
            // The first block is skipped by identity, so a block with equal text elsewhere is
            // still read.
            if (b == block.getTextBlocks().get(0)) {
                continue;
            }

            Log.e("blocktext", "" + b.getText());

            Point p = null;

            try {
                p = b.getCornerPoints()[0];
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (p == null) {
                try {
                    p = new Point(b.getBoundingBox().left, b.getBoundingBox().top);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (b.getLines().size() == 1) {
                if (license.name.length() == 0) {
                    // A one-line block left of the threshold becomes the name if it has a space
                    // and mentions none of australia, license or class.
                    if ((p.x < (imageWidth * 0.2 * w)) && (!b.getText().toLowerCase().contains("australia") && !b.getText().toLowerCase().contains("license") && !b.getText().toLowerCase().contains("class")) && b.getText().toLowerCase().contains(" ")) {
                        license.name = b.getLines().get(0).getText();
                    }
                }
            } else if (b.getLines().size() == 2) {
                if (b.getText().toLowerCase().contains("expiry")) {
                    // A result longer than two characters means a date was found; the lookup is
                    // run again to store it.
                    if (license.expiry.length() == 0 && formatLatestDateByType(b.getText(), "dd/MM/yyyy", "NSW").length() > 2) {
                        license.expiry = formatLatestDateByType(b.getText(), "dd/MM/yyyy", "NSW");
                    }
                } else if (b.getText().toLowerCase().contains("birth") && formatLatestDateByType(b.getText(), "dd/MM/yyyy", "NSW").length() > 2) {
                    if (license.dob.length() == 0) {
                        license.dob = formatLatestDateByType(b.getText(), "dd/MM/yyyy", "NSW");
                    }
                } else if (b.getText().toLowerCase().contains("licence no")) {
                    try {
                        license.number = b.getLines().get(1).getText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!b.getText().toLowerCase().contains("card") || !b.getText().toLowerCase().contains("number")) {
                    // This test passes unless the block names both "card" and "number"; the block
                    // must then be all capitals to count as an address.
                    if (b.getText().contentEquals(b.getText().toUpperCase())) {
                        parseAddressBlock(b, license);

                        license.rawAddress = b.getText();

                    }
                }
            } else if (b.getText().toLowerCase().contains("licence")) {
                StringBuffer lastBlock = new StringBuffer();
                int pos = 0;

                // For a longer block naming a licence, the line after the case-sensitive "Licence
                // No" line is the number, if that line exists and none is stored.
                for (FirebaseVisionText.Line l : b.getLines()) {
                    lastBlock.append(l.getText());

                    if (l.getText().contains("Licence No")) {
                        if (b.getLines().size() - 1 > pos) {
                            if (license.number.length() == 0) {
                                license.number = b.getLines().get(pos + 1).getText();
                            }
                        }
                        // When the label is the third line and both lines above are all capitals,
                        // they are the street and suburb lines; when it is the fourth, the first
                        // two form the street.
                        if (pos == 2 && (b.getLines().get(0).getText().contentEquals(b.getLines().get(0).getText().toUpperCase()) && b.getLines().get(1).getText().contentEquals(b.getLines().get(1).getText().toUpperCase()))) {
                            license.address = b.getLines().get(0).getText();
                            parseAddressLine(license, b.getLines().get(1).getText());
                        } else if (pos == 3 && (b.getLines().get(0).getText().contentEquals(b.getLines().get(0).getText().toUpperCase()) && b.getLines().get(1).getText().contentEquals(b.getLines().get(1).getText().toUpperCase()) && b.getLines().get(2).getText().contentEquals(b.getLines().get(2).getText().toUpperCase()))) {
                            license.address = b.getLines().get(0).getText() + " " + b.getLines().get(1).getText();
                            parseAddressLine(license, b.getLines().get(2).getText());
                        }
                    }

                    pos++;
                }
            } else if (b.getLines().size() == 3 && (b.getText().equals(b.getText().toUpperCase()))) {
                // Three all-capital lines are read as a whole address block.
                parseAddressBlock(b, license);
                license.rawAddress = b.getText();

            }

            // These run for every block, whatever its line count, while a date is still missing.
            if (license.expiry.length() == 0 && b.getText().toLowerCase().contains("expiry") && formatLatestDateByType(b.getText(), "dd/MM/yyyy", "NSW").length() > 2) {
                license.expiry = formatLatestDateByType(b.getText(), "dd/MM/yyyy", "NSW");
            }
            if (license.dob.length() == 0 && b.getText().toLowerCase().contains("birth") && formatLatestDateByType(b.getText(), "dd/MM/yyyy", "NSW").length() > 2) {
                license.dob = formatLatestDateByType(b.getText(), "dd/MM/yyyy", "NSW");
            }
        }

        // All lines of all blocks, the first block included, in recognizer order, for the
        // line-level round.
        ArrayList<String> lines = new ArrayList<String>();
        for (FirebaseVisionText.TextBlock b : block.getTextBlocks()) {
            for (FirebaseVisionText.Line l : b.getLines()) {
                lines.add(l.getText());
            }
        }
        int blocPos = 0;
        for (String line : lines) {

            // The name is the first line with a space whose last word has no lower-case letters,
            // taken only while no name is stored; digits pass as well, since upper-casing leaves
            // them unchanged.
            if (line.contains(" ")) {
                String end = line.split(" ")[line.split(" ").length - 1];
                if (end.toUpperCase().equals(end)) {
                    if (license.name.length() == 0) {
                        license.name = line;
                    }
                }
            }

            // For "AAA NSW 2000" the postcode is "2000", the state "NSW" and the suburb "AAA NSW",
            // as only the postcode is cut; the line before becomes the address when there is one.
            if ((license.address.length() == 0) && (line.contains(" NSW "))) {
                if (blocPos > 0) {
                    license.address = lines.get(blocPos - 1);
                }
                String parts[] = line.split(" ");

                if (parts.length > 2) {
                    license.postalCode = parts[parts.length - 1];
                    license.state = parts[parts.length - 2];
                    license.suburb = line;
                    license.suburb = license.suburb.replace(license.postalCode, "").trim();
                    license.suburb = license.suburb.replace(license.postalCode, "").trim();

                }
            }

            // While either date is short, the whole card text is searched for "d MMM yyyy" style
            // dates; exactly two matches are taken as expiry then birth date, in text order,
            // replacing values already stored.
            if (license.expiry.length() < 2 || license.dob.length() < 2) {
                ArrayList<String> dateStringList = new ArrayList<>();

                Pattern p = Pattern.compile("\\d{1,2} [a-zA-Z]{3} \\d{4}");

                Matcher m = p.matcher(block.getText());

                while (m.find()) {
                    dateStringList.add(m.group());
                }

                if (dateStringList.size() == 2) {
                    license.expiry = dateStringList.get(0);
                    license.dob = dateStringList.get(1);
                }
            }

            // A number line must sit between a line with "ce No" and one with "ce Cla" two lines
            // down.
            if ((license.number.length() == 0) && (line.contains("ce No"))) {
                if ((blocPos + 2 < lines.size()) && (lines.get(blocPos + 2).contains("ce Cla"))) {
                    license.number = lines.get(blocPos + 1);
                }
            }

            blocPos++;
        }

        // This replaces the expiry even when only the birth date was missing.
        if (license.expiry.length() == 0 || license.dob.length() == 0) {
            license.expiry = formatLatestDateByType(block.getText(), "dd/MM/yyyy", "NSW");

        }


        license.area = "new south wales";

        return license;
    }

    /**
     * Takes an expiry from the first line of block containing "expiry", leaving an existing expiry
     * untouched. If that label line is the block's last, nothing is set. Otherwise the next line
     * is used when it parses as a date in one of the known formats; if it does not, the last word
     * of the label line is used when that parses, as for "Expiry D" with the date D on the same
     * line.
     */
    private void parseExpiryBlock(FirebaseVisionText.TextBlock block, DriverLicense license) {
        if (license.expiry.length() > 0) {
            return;
        }

        for (int i = 0; i < block.getLines().size(); i++) {
            FirebaseVisionText.Line line = block.getLines().get(i);
            if (line.getText().toLowerCase().contains("expiry")) {
                if (i != block.getLines().size() - 1) {
                    // A next line with an embedded line break contributes only its first part.
                    if (block.getLines().get(i + 1).getText().contains("\n")) {
                        license.expiry = block.getLines().get(i + 1).getText().split("\n")[0];
                    } else {
                        if (!isValidDate(block.getLines().get(i + 1).getText())) {
                            try {
                                String[] components = block.getLines().get(i).getText().split(" ");
                                if (isValidDate(components[components.length - 1])) {
                                    license.expiry = components[components.length - 1];
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }

                            break;
                        }

                        // The next line is taken whole; isValidDate parses leniently and only a
                        // prefix, so extra words after the date do not reject it.
                        license.expiry = block.getLines().get(i + 1).getText();
                    }
                }

                break;
            }
        }
    }

    /**
     * True when ConnectivityManager reports an active network that is connected; reading it needs
     * the ACCESS_NETWORK_STATE permission.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Same as findDateStrings, but for month names in capitals; at most two results are kept and
     * the rest stay null.
     */
    private String[] findUpperDateStrings(String input) {
        String[] result = new String[2];
        Matcher matcher = Pattern.compile("(([0-9])|([0-2][0-9])|([3][0-1])) (JAN|FEB|MAR|APR|MAY|JUN|JUL|AUG|SEP|OCT|NOV|DEC) \\d{4}").matcher(input);

        int j = 0;
        while (matcher.find()) {
            try {
                result[j] = matcher.group();
                j++;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Builds a Northern Territory license from the blocks after the first. A block of five or more
     * lines is read by position: second line then first as the name, fourth as the address and
     * fifth as the suburb line. Other blocks give the expiry from the last line of a block
     * mentioning "expiry" and the number from the second line of a block mentioning "licence"; the
     * first value found for each field is kept.
     */
    private DriverLicense parseNorthernTerritory(FirebaseVisionText block) {
        DriverLicense license = new DriverLicense();

        for (FirebaseVisionText.TextBlock b : block.getTextBlocks()) {
            if (b == block.getTextBlocks().get(0)) {
                continue;
            }
            if (b.getLines().size() > 4) {
                if (license.name.length() == 0) {
                    license.name = b.getLines().get(1).getText() + " " + b.getLines().get(0).getText();
                }

                if (license.address.length() == 0) {
                    // The address is stored before the suburb line is checked, so if the postcode
                    // test below fails it stays set and later large blocks no longer change name
                    // or address.
                    license.address = b.getLines().get(3).getText();

                    FirebaseVisionText.Line aLine = b.getLines().get(4);

                    Pattern p = Pattern.compile("-?\\d+");

                    // Unlike the other parsers, the whole fifth line is searched, so "AAA NT 0800"
                    // yields "0800" with its leading zero kept as text.
                    Matcher m = p.matcher(b.getLines().get(4).getText());

                    String postcodeTmp = "";
                    while (m.find()) {
                        System.out.println(m.group());
                        postcodeTmp = m.group();
                    }

                    if (postcodeTmp.length() != 4) {
                        continue;
                    }

                    if (license.postalCode.length() == 0) {
                        license.postalCode = postcodeTmp;
                    }

                    // Every word except the last two makes the suburb; the second-to-last is the
                    // state when none is stored.
                    StringBuilder suburbTmpBuilder = new StringBuilder();
                    for (int j = 0; j < aLine.getElements().size(); j++) {
                        FirebaseVisionText.Element element = aLine.getElements().get(j);
                        if (j == aLine.getElements().size() - 1) {
                            continue;
                        } else if (j == aLine.getElements().size() - 2) {
                            if (license.state.length() == 0) {
                                license.state = element.getText();
                            }
                            continue;
                        }

                        if (suburbTmpBuilder.length() > 0) {
                            suburbTmpBuilder.append(" ");
                        }

                        suburbTmpBuilder.append(element.getText());
                    }

                    license.suburb = suburbTmpBuilder.toString();
                    if (license.expiry.length() == 0) {
                        parseExpiryText(b, license);
                    }
                }
            } else if (b.getText().toLowerCase().contains("expiry")) {
                if (license.expiry.length() == 0) {
                    // The expiry is the block's last line as it stands.
                    license.expiry = b.getLines().get(b.getLines().size() - 1).getText();
                }
            } else if (b.getText().toLowerCase().contains("licence")) {
                try {
                    if (license.number.length() == 0) {
                        // A one-line licence block makes get(1) throw; the catch leaves the number
                        // empty.
                        license.number = b.getLines().get(1).getText();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        license.area = "northern territory";

        return license;
    }

    /**
     * Sets the expiry from the first line containing "expiry" in any case, as that line
     * lower-cased with the word removed: "Expiry D" gives " d", leading space included. Nothing is
     * set when that line is the block's last; callers check for an existing expiry themselves.
     */
    private void parseExpiryText(FirebaseVisionText.TextBlock block, DriverLicense license) {
        for (int i = 0; i < block.getLines().size(); i++) {
            FirebaseVisionText.Line line = block.getLines().get(i);
            if (line.getText().toLowerCase().contains("expiry")) {
                if (i != block.getLines().size() - 1) {
                    license.expiry = line.getText().toLowerCase().replace("expiry", "");
                }

                break;
            }
        }
    }

    /**
     * Returns a two-slot array whose first slot holds the last numeric date in input and whose
     * second slot stays null; input without a match gives two nulls. Parts are one to four digits,
     * then one to two, then one to four, separated by dots, dashes or slashes in any mix, so
     * "1.2.3" matches.
     */
    private String[] findNumericDates(String input) {
        String[] result = new String[2];
        Matcher matcher = Pattern.compile("(\\d{1,4}([.\\-/])\\d{1,2}([.\\-/])\\d{1,4})").matcher(input);
        while (matcher.find()) {
            try {
                result[0] = matcher.group();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Builds a South Australian license from the blocks after the first, then checks the result
     * and, when it fails, reads fields from fixed block positions instead. A three-line block from
     * the fourth block on that does not mention licence gives the name from its first line and the
     * address and suburb line from its lines; other blocks give the expiry from the last line of
     * an "expiry" block and the number from the second line of a "licence" block.
     */
    private DriverLicense parseSouthAustralia(FirebaseVisionText block) {
        DriverLicense license = new DriverLicense();

        // bi is the 1-based position of the current block, counted before the first block is
        // skipped, so bi > 3 means the fourth block or later.
        int bi = 0;
        for (FirebaseVisionText.TextBlock b : block.getTextBlocks()) {
            bi++;
            if (b == block.getTextBlocks().get(0)) {
                continue;
            }
            if (b.getLines().size() == 3 && bi > 3 && (!b.getText().toLowerCase().contains("licence"))) {
                if (license.name.length() == 0) {
                    license.name = b.getLines().get(0).getText();
                }

                if (license.address.length() == 0) {
                    StringBuilder addressBuilder = new StringBuilder();
                    // Lines up to the suburb line, the name line included, join into the address;
                    // the name is cut out again after the loop.
                    for (FirebaseVisionText.Line line : b.getLines()) {
                        FirebaseVisionText.Element lastWord = line.getElements().get(line.getElements().size() - 1);

                        Pattern p = Pattern.compile("-?\\d+");

                        Matcher m = p.matcher(lastWord.getText());

                        String postcodeTmp = "";
                        while (m.find()) {
                            System.out.println(m.group());
                            postcodeTmp = m.group();
                        }

                        if (postcodeTmp.length() == 4) {
                            if (license.postalCode.length() == 0) {
                                license.postalCode = postcodeTmp;
                            }
                            StringBuilder suburbTmpBuilder = new StringBuilder();
                            for (int j = 0; j < line.getElements().size(); j++) {
                                FirebaseVisionText.Element element = line.getElements().get(j);
                                if (j == line.getElements().size() - 1) {
                                    continue;
                                } else if (j == line.getElements().size() - 2) {
                                    if (license.state.length() == 0) {
                                        license.state = element.getText();
                                        continue;
                                    }
                                    continue;
                                }

                                if (suburbTmpBuilder.length() > 0) {
                                    suburbTmpBuilder.append(" ");
                                }

                                suburbTmpBuilder.append(element.getText());
                            }

                            license.suburb = suburbTmpBuilder.toString();

                            if (license.expiry.length() == 0) {
                                parseExpiryBlock(b, license);
                            }

                            break;
                        } else {
                            // Address and raw address are rewritten after each added line, so they
                            // hold all lines read so far.
                            if (addressBuilder.length() > 0) {
                                addressBuilder.append(" ");
                            }
                            addressBuilder.append(line.getText());

                            license.address = addressBuilder.toString();
                            license.rawAddress = addressBuilder.toString();

                            continue;
                        }
                    }

                    license.address = license.address.replace(license.name, "");
                }
            } else if (b.getText().toLowerCase().contains("expiry")) {
                if (license.expiry.length() == 0) {
                    license.expiry = b.getLines().get(b.getLines().size() - 1).getText();
                }
            } else if (b.getText().toLowerCase().contains("licence")) {
                if (license.number.length() == 0 && b.getLines().size() > 1) {
                    license.number = b.getLines().get(1).getText();
                }
            }
        }

        // Accepted when the number holds only letters, digits, underscores and spaces (an empty
        // number passes), the name is non-empty letters, spaces, dots, apostrophes or hyphens, the
        // address has more than two characters and the expiry parses; the empty branch keeps the
        // parsed values.
        if (license.number.matches("^[a-zA-Z0-9_ ]*$") && license.name.matches("^[\\p{L} .'-]+$") && license.address.length() > 2 && isValidDate(license.expiry)) {
        } else {
            // Fallback by fixed block index, replacing values already found: block 5 gives the
            // expiry as its second space-separated word, block 6 the number and block 9 the name,
            // address and suburb line. Indexes count from 0 and include the first block; a failure
            // at one index is caught and the next is tried.
            for (int i = 0; i < block.getTextBlocks().size(); i++) {
                try {
                    if (i == 5) {
                        String[] lines = block.getTextBlocks().get(i).getText().split(" ");
                        if (lines.length > 1) {
                            license.expiry = lines[1];
                        }
                    }

                    if (i == 6) {
                        license.number = block.getTextBlocks().get(i).getText();
                    }

                    if (i == 9) {
                        FirebaseVisionText.TextBlock b = block.getTextBlocks().get(i);
                        if (b.getLines().size() > 2) {
                            license.name = b.getLines().get(0).getText();
                            license.address = b.getLines().get(1).getText();

                            // The first two words make the suburb and the third the postcode, so
                            // "AAA BBB 5000" gives suburb "AAA BBB" and postcode "5000".
                            String[] lines = b.getLines().get(2).getText().split(" ");
                            if (lines.length > 2) {
                                license.suburb = lines[0] + " " + lines[1];
                                license.postalCode = lines[2];
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        license.area = "south australia";

        return license;
    }

    /**
     * Parses date with each entry of dateFormats in order and returns the first success, or the
     * current time when none parses. Parsing is lenient and reads only a prefix, so the order of
     * the formats decides how a string is read: a slashed day-month-year string fails the first
     * three patterns at the slash and is read by the dd/MM/yyyy one.
     */
    private Date parseFirstValidDate(String date) {
        for (String dateFormat : dateFormats) {
            try {
                Date parsedDate = new SimpleDateFormat(dateFormat, Locale.getDefault()).parse(date);
                System.out.println(date + "\t" + parsedDate);

                return parsedDate;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        boolean isValid = false;
        Log.e("isValid", " >> " + isValid);
        return new Date();
    }

    /**
     * Builds a Tasmanian front license from the blocks after the first. A block containing one of
     * three spellings of "citizen" gives the name from its second line and the address from the
     * lines before its suburb line; an "expires" block gives the expiry from its last line; a
     * block matching any of the licence label spellings gives the number from its second line. The
     * first value for name, address, expiry and number is kept.
     */
    private DriverLicense parseTasmania(FirebaseVisionText block) {
        DriverLicense license = new DriverLicense();

        for (FirebaseVisionText.TextBlock b : block.getTextBlocks()) {
            if (b == block.getTextBlocks().get(0)) {
                continue;
            }
            if (b.getText().toLowerCase().contains("citizen") || b.getText().toLowerCase().contains("gmizen") || b.getText().toLowerCase().contains("chizaenn")) {
                if (license.name.length() == 0) {
                    if (b.getLines().size() > 1) {
                        license.name = b.getLines().get(1).getText();
                    }
                }

                if (license.address.length() == 0) {
                    StringBuilder addressBuilder = new StringBuilder();
                    // The address gathers lines from the first one, so the citizen label and name
                    // lines are included and cut out after the loop.
                    for (FirebaseVisionText.Line line : b.getLines()) {
                        FirebaseVisionText.Element lastWord = line.getElements().get(line.getElements().size() - 1);

                        Pattern p = Pattern.compile("-?\\d+");

                        Matcher m = p.matcher(lastWord.getText());

                        String postcodeTmp = "";
                        while (m.find()) {
                            System.out.println(m.group());
                            postcodeTmp = m.group();
                        }

                        if (postcodeTmp.length() == 4) {
                            if (license.postalCode.length() == 0) {
                                license.postalCode = postcodeTmp;
                            }

                            StringBuilder suburbTmpBuilder = new StringBuilder();
                            for (int j = 0; j < line.getElements().size(); j++) {
                                FirebaseVisionText.Element element = line.getElements().get(j);
                                if (j == line.getElements().size() - 1) {
                                    continue;
                                } else if (j == line.getElements().size() - 2) {
                                    if (license.state.length() == 0) {
                                        license.state = element.getText();
                                        continue;
                                    }
                                    continue;
                                }

                                if (suburbTmpBuilder.length() > 0) {
                                    suburbTmpBuilder.append(" ");
                                }

                                suburbTmpBuilder.append(element.getText());
                            }

                            license.suburb = suburbTmpBuilder.toString();

                            if (license.expiry.length() == 0) {
                                parseExpiryBlock(b, license);
                            }

                            break;
                        } else {
                            if (addressBuilder.length() > 0) {
                                addressBuilder.append(" " + line.getText());
                            } else {
                                addressBuilder.append(line.getText());
                            }

                            license.address = addressBuilder.toString();
                            continue;
                        }
                    }

                    // Removes upper-case "CITIZEN" and the stored name; other case forms of the
                    // label stay.
                    license.address = license.address.replace("CITIZEN", "");
                    license.address = license.address.replace(license.name, "");
                }
            } else if (b.getText().toLowerCase().contains("expires")) {
                if (license.expiry.length() == 0) {
                    license.expiry = b.getLines().get(b.getLines().size() - 1).getText();
                }
            } else if (b.getText().toLowerCase().contains("licence") ||
                    b.getText().toLowerCase().contains("cence no") ||
                    b.getText().toLowerCase().contains("lcenge no") ||
                    b.getText().toLowerCase().contains("uoen0e") ||
                    b.getText().toLowerCase().contains("uoenoe") ||
                    b.getText().toLowerCase().contains("ucence n") ||
                    b.getText().toLowerCase().contains("dcence") ||
                    b.getText().toLowerCase().contains("eance") ||
                    b.getText().toLowerCase().contains("cenoeno") ||

                    b.getText().toLowerCase().contains("cen0eno") ||
                    b.getText().toLowerCase().contains("cen0en0") ||
                    b.getText().toLowerCase().contains("cen0eno") ||
                    b.getText().toLowerCase().contains("ceno") ||
                    b.getText().toLowerCase().contains("lcence") ||

                    b.getText().toLowerCase().contains("lrencen")
            ) {
                // Any of the label substrings above selects the block; the number is its second
                // line, taken only when no number is stored.
                if (license.number.length() == 0 && b.getLines().size() > 1) {
                    license.number = b.getLines().get(1).getText();
                }
            }
        }

        license.area = "tasmania australia";

        return license;
    }

    /**
     * True when any entry of dateFormats parses inDate. Parsing is lenient and only a prefix must
     * match, so a day 31 in a 30-day month rolls over instead of failing and trailing text is
     * ignored; an empty string fails every pattern.
     */
    private boolean isValidDate(String inDate) {
        boolean isValid = false;
        for (String dateFormat : dateFormats) {
            try {
                Date parsedDate = new SimpleDateFormat(dateFormat, Locale.getDefault()).parse(inDate);
                System.out.println(inDate + "\t" + parsedDate);
                isValid = true;
                break;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Log.e("isValid", " >> " + isValid);


        return isValid;
    }

    /**
     * Builds a UAE license from the blocks after the first. A block mentioning "name" gives the
     * name and, from a line with a place-of-issue label, the state; a block mentioning "license"
     * or "expiry" is a label whose value is the next block, which is then skipped. If the number
     * is not all digits, the name is empty or has characters other than letters, spaces and . ' -,
     * the expiry does not parse or no state was found, some fields are read again from fixed block
     * positions.
     */
    private DriverLicense parseUnitedArabEmirates(FirebaseVisionText block) {
        DriverLicense license = new DriverLicense();
        // Cleared per card, so the place of issue from an earlier scan is not reused.
        placeOfIssue = "";

        for (int i = 0; i < block.getTextBlocks().size(); i++) {
            if (i != 0) {
                FirebaseVisionText.TextBlock b = block.getTextBlocks().get(i);
                if (b.getText().toLowerCase().contains("name")) {
                    if (license.name.length() == 0) {
                        // A one-line block is taken whole, otherwise its first line; the label is
                        // removed only in the exact case "Name".
                        license.name = b.getLines().size() == 1 ? b.getText() : b.getLines().get(0).getText();
                        license.name = license.name.replace("Name", "");
                    }

                    // Within one card, the first place of issue found is reused by later name
                    // blocks.
                    if (placeOfIssue.isEmpty()) {
                        if (license.state.length() == 0) {
                            for (int j = 0; j < b.getLines().size(); j++) {
                                String uidText = b.getLines().get(j).getText();

                                // The place-of-issue label is accepted under these spellings,
                                // compared in lower case.
                                if (uidText.toLowerCase().contains("place of lssue")
                                        || uidText.toLowerCase().contains("place of issue")
                                        || uidText.toLowerCase().contains("place 0f issue")
                                        || uidText.toLowerCase().contains("place of i55ue")
                                        || uidText.toLowerCase().contains("piace of lssue")
                                        || uidText.toLowerCase().contains("place of lasue")
                                        || uidText.toLowerCase().contains("place of lseue")
                                        || uidText.toLowerCase().contains("piace of lssuo")
                                        || uidText.toLowerCase().contains("place of lssue")
                                        || uidText.toLowerCase().contains("pisce of lissue")
                                ) {
                                    final String[] split = uidText.split(" ");
                                    // The last word of the label line is the place, so "Place of
                                    // Issue XXX" gives "XXX"; the break keeps the first such line.
                                    license.state = split[split.length - 1];
                                    placeOfIssue = split[split.length - 1];

                                    break;
                                }
                            }
                        }
                    } else {
                        license.state = placeOfIssue;
                    }
                } else if (b.getText().toLowerCase().contains("license")) {
                    if (license.number.length() == 0) {
                        // A label that is the last block has no value to read.
                        if (i == block.getTextBlocks().size() - 1) {
                            continue;
                        }
                        // The value block is consumed together with its label
                        i++;
                        license.number = block.getTextBlocks().get(i).getText();
                    }
                } else if (b.getText().toLowerCase().contains("expiry")) {
                    if (license.expiry.length() == 0) {
                        if (i == block.getTextBlocks().size() - 1) {
                            continue;
                        }
                        i++;
                        // The expiry is the last line of the value block.
                        license.expiry = block.getTextBlocks().get(i).getLines().get(block.getTextBlocks().get(i).getLines().size() - 1).getText();
                    }
                }
            }
        }

        if (license.number.matches("[0-9]*$") && license.name.matches("^[\\p{L} .'-]+$") && isValidDate(license.expiry) && !license.state.isEmpty()) {
        } else {
            for (int i = 0; i < block.getTextBlocks().size(); i++) {
                FirebaseVisionText.TextBlock b = block.getTextBlocks().get(i);

                if (i == 2 || i == 3) {
                    // Blocks 2 and 3, counted from 0 with the first block included, give the
                    // number in turn while it is not all digits, so block 3 is tried only if block
                    // 2's text was not.
                    if (!license.number.matches("[0-9]*$")) {
                        license.number = b.getText();
                    }
                }

                if (i == 4 || i == 5) {
                    // The first line of block 4 or 5 becomes the name when none is stored and the
                    // block's lines do not mention "licens".
                    if (license.name.isEmpty() && !b.getLines().toString().toLowerCase().contains("licens")) {
                        license.name = b.getLines().get(0).getText();
                    }
                }

                // The block after a case-sensitive "Place of" block gives the expiry, its last
                // line when it has several; this replaces any expiry found earlier, and a "Place
                // of" block at the end throws and is caught.
                if (b.getText().contains("Place of")) {
                    try {
                        license.expiry = block.getTextBlocks().get(i + 1).getLines().size() > 1 ?
                                block.getTextBlocks().get(i + 1).getLines().get(block.getTextBlocks().get(i + 1).getLines().size() - 1).getText()
                                : block.getTextBlocks().get(i + 1).getText();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        license.area = "united arab emirates";

        return license;
    }

    /**
     * Builds a Victorian front license from the blocks after the first, skipping blocks naming
     * both vic and aust and blocks below a height threshold. Dates are gathered without labels:
     * the first two date lines, or a block with exactly two dd-MM-yyyy style dates, are kept as
     * Date values, and when both are found the later becomes the expiry and the earlier the birth
     * date. Other values follow block shape: one-line, three-line and two-line blocks give number,
     * address, dates or name. A line of digits and spaces longer than eight characters overrides
     * any labelled number.
     */
    private DriverLicense parseVictoriaFront(FirebaseVisionText block) {
        DriverLicense license = new DriverLicense();

        // Two digits, two digits and four digits separated by dashes, slashes or dots.
        Pattern pattern = Pattern.compile("(\\d{2}[-/.]\\d{2}[-/.]\\d{4})");
        double h = imageHeight / 637;
        double w = imageWidth / 1008;

        String dobDateTmp = "";
        String expirayDateTmp = "";
        String licenseNo = "";
        Date dobtmp = null;
        Date expiryTmp = null;
        for (FirebaseVisionText.TextBlock b : block.getTextBlocks()) {
            if (b == block.getTextBlocks().get(0)) {
                continue;
            } else if (b.getText().toLowerCase().contains("vic") && b.getText().toLowerCase().contains("aust")) {
                continue;
            }

            // A failure while reading one block moves on to the next block
            try {
                // Corner point first, then the bounding box's top-left; if that also fails the
                // outer catch skips the block.
                Point p;

                try {
                    p = b.getCornerPoints()[0];
                } catch (Exception e) {
                    e.printStackTrace();
                    p = null;
                }

                if (p == null) {
                    p = new Point(b.getBoundingBox().left, b.getBoundingBox().top);
                }

                if (p.y > (imageHeight * 0.7 * h)) {
                    continue;
                }

                // While either date is missing, each line is checked for a licence-number shape
                // and for a date.
                if (expiryTmp == null || dobtmp == null) {
                    for (int i = 0; i < b.getLines().size(); i++) {
                        FirebaseVisionText.Line line = b.getLines().get(i);
                        // A licence number here is a line of only digits and spaces longer than
                        // eight characters, such as "123 456 789"; the first one found is kept.
                        if ((licenseNo.equalsIgnoreCase("") || licenseNo == null) && line.getText().matches("^[0-9 ]*$")
                                && line.getText().length() > 8) {
                            licenseNo = line.getText();
                        }

                        // The first valid date line goes to the expiry slot and the second to the
                        // birth slot; these slots are provisional, as the final step orders them
                        // by time.
                        if (isValidDate(b.getLines().get(i).getText())) {
                            if (expiryTmp == null) {
                                expiryTmp = parseFirstValidDate(b.getLines().get(i).getText());
                                expirayDateTmp = b.getLines().get(i).getText();
                            } else if (dobtmp == null) {
                                dobtmp = parseFirstValidDate(b.getLines().get(i).getText());
                                dobDateTmp = b.getLines().get(i).getText();
                            }
                        }
                    }
                }

                if (expiryTmp == null || dobtmp == null) {
                    List<String> dateStringList = new ArrayList<>();

                    Pattern p1 = Pattern.compile("(\\d{2}[-/.]\\d{2}[-/.]\\d{4})");

                    Matcher matcher = p1.matcher(b.getText());

                    while (matcher.find()) {
                        dateStringList.add(matcher.group());
                    }

                    // A block holding exactly two such dates replaces the slots with those that
                    // parse, in text order.
                    if (dateStringList.size() == 2) {
                        for (int i = 0; i < dateStringList.size(); i++) {
                            if (i == 0) {
                                if (isValidDate(dateStringList.get(i))) {
                                    expiryTmp = parseFirstValidDate(dateStringList.get(i));
                                    expirayDateTmp = dateStringList.get(i);
                                }
                            } else if (i == 1 && isValidDate(dateStringList.get(i))) {
                                dobtmp = parseFirstValidDate(dateStringList.get(i));
                                dobDateTmp = dateStringList.get(i);
                            }
                        }
                    }
                }

                // One-line blocks are handled here and never reach the later shape tests.
                if (b.getLines().size() == 1) {
                    if ((licenseNo.equalsIgnoreCase("") || licenseNo == null)
                            && b.getLines().get(0).getText().matches("^[0-9 ]*$")
                            && b.getLines().get(0).getText().length() > 8) {
                        licenseNo = b.getLines().get(0).getText();
                    }

                    List<FirebaseVisionText.Element> elements = b.getLines().get(0).getElements();
                    FirebaseVisionText.Element lastWord = elements.get(b.getLines().get(0).getElements().size() - 1);

                    // A four-character final digit run in the last word marks the line as a suburb
                    // line for parseAddressLine.
                    Matcher matcher = Pattern.compile("-?\\d+").matcher(lastWord.getText());

                    String postcodeTmp = "";
                    while (matcher.find()) {
                        System.out.println(matcher.group());
                        postcodeTmp = matcher.group();
                    }

                    String lastLine = b.getLines().get(b.getLines().size() - 1).getText();

                    if (postcodeTmp.length() == 4) {
                        parseAddressLine(license, lastLine);
                    }

                    // A line with a space or bracket holding exactly two dates gives expiry then
                    // birth date, in text order.
                    if (lastLine.contains(" ") || lastLine.contains("(")) {
                        List<String> postcodeList = new ArrayList<>();
                        Matcher matcher1 = pattern.matcher(lastLine);

                        int lineCount = 0;
                        while (matcher1.find()) {
                            lineCount++;
                            postcodeList.add(matcher1.group());
                        }

                        if (lineCount == 2) {
                            for (int i = 0; i < lineCount; i++) {
                                if (i == 0) {
                                    license.expiry = postcodeList.get(i);
                                } else if (i == 1) {
                                    license.dob = postcodeList.get(i);
                                }
                            }
                        }
                    }

                    // A one-line block of two or more words in the top-left region names the
                    // holder, if no name is stored yet.
                    if (b.getText().split(" ").length >= 2 && p.x < (imageWidth * 0.1 * w)
                            && (p.y < (imageHeight * 0.25 * h) && license.name.length() < 1)) {
                        license.name = b.getText();
                    }

                    continue;
                }

                if (b.getLines().size() != 2) {
                    if (b.getLines().size() == 3) {
                        String lastLine = b.getLines().get(b.getLines().size() - 1).getText();
                        try {
                            // The last four characters decide: "AAA VIC 3121" gives 3121, above
                            // 1000, so the first two lines form the address. A value of 1000 or
                            // less is handled as a non-postcode block, and so are a short line or
                            // non-digits, which throw into the catch.
                            int postalCodeTmp = Integer.parseInt(lastLine.substring(lastLine.length() - 4, lastLine.length()));
                            if (postalCodeTmp > 1000) {
                                if (license.address.length() < 1) {
                                    license.address = b.getLines().get(0).getText() + " " + b.getLines().get(1).getText();
                                    parseAddressLine(license, lastLine);
                                    license.rawAddress = b.getText();
                                }
                                continue;
                            }

                            // Not a postcode line: the last line is the address and the first two
                            // the name, each only if still empty.
                            if (license.address.length() < 1) {
                                license.address = lastLine;
                                license.rawAddress = b.getText();
                            }

                            if (license.name.length() < 1) {
                                license.name = b.getLines().get(0).getText() + " " + b.getLines().get(1).getText();
                            }
                        } catch (Exception ex) {
                            if (license.address.length() < 1) {
                                license.address = lastLine;
                                license.rawAddress = b.getText();
                            }

                            if (license.name.length() < 1) {
                                license.name = b.getLines().get(0).getText() + " " + b.getLines().get(1).getText();
                            }
                        }
                        continue;
                    }

                    // Blocks of four or more lines: when the third line names a licence, the
                    // second is read as a suburb line and the first as the address.
                    if (b.getLines().get(2).getText().toLowerCase().contains("licence") || b.getLines().get(2).getText().toLowerCase().contains("licence")) {
                        parseAddressLine(license, b.getLines().get(1).getText());
                        if (license.address.length() < 1) {
                            license.address = b.getLines().get(0).getText();
                        }
                    }
                    continue;
                }

                if (b == block.getTextBlocks().get(0)) {
                    continue;
                }

                String lastLine = b.getLines().get(b.getLines().size() - 1).getText();

                // A two-line block is matched to a label in this order: expiry, birth date,
                // licence number, then address or name.
                if (b.getText().toLowerCase().contains("expiry")) {
                    if (license.expiry.length() == 0) {
                        // A single-word last line is the date itself when it parses; a line with
                        // spaces or a bracket must hold exactly two dates, which fill both expiry
                        // and birth date.
                        if (!lastLine.contains(" ") && !lastLine.contains("(")) {
                            if (isValidDate(lastLine)) {
                                license.expiry = lastLine;
                            }
                        } else {
                            List<String> postcodeList = new ArrayList<>();
                            Matcher matcher1 = pattern.matcher(lastLine);

                            int lineCount = 0;
                            while (matcher1.find()) {
                                lineCount++;
                                postcodeList.add(matcher1.group());
                            }

                            if (lineCount == 2) {
                                for (int i = 0; i < lineCount; i++) {
                                    if (i == 0) {
                                        license.expiry = postcodeList.get(i);
                                    } else if (i == 1) {
                                        license.dob = postcodeList.get(i);
                                    }
                                }
                            }
                        }
                    }
                    continue;
                }

                // Birth-date blocks are found by "date" or "bith" and follow the same rules,
                // filling the birth date.
                if (b.getText().toLowerCase().contains("date") || b.getText().toLowerCase().contains("bith")) {
                    if (license.dob.length() == 0) {
                        if (!lastLine.contains(" ") && !lastLine.contains("(")) {
                            if (isValidDate(lastLine)) {
                                license.dob = lastLine;
                            }
                        } else {
                            List<String> postcodeList = new ArrayList<>();
                            Matcher matcher1 = pattern.matcher(lastLine);

                            int lineCount = 0;
                            while (matcher1.find()) {
                                lineCount++;
                                postcodeList.add(matcher1.group());
                            }

                            if (lineCount == 2) {
                                for (int i = 0; i < lineCount; i++) {
                                    if (i == 0) {
                                        license.expiry = postcodeList.get(i);
                                    } else if (i == 1) {
                                        license.dob = postcodeList.get(i);
                                    }
                                }
                            }
                        }
                    }
                    continue;
                }

                // The number is the last line only if it has exactly nine characters.
                if (b.getText().toLowerCase().contains("licence no") || b.getText().toLowerCase().contains("ligence no")
                        || b.getText().toLowerCase().contains("ence no")) {
                    if (license.number.length() == 0 && lastLine.length() == 9) {
                        license.number = lastLine;
                    }
                    continue;
                }

                // Once a name is stored, or for blocks naming a licence, conditions, type or car,
                // the block is read as an address with its last line as the suburb line.
                if (license.name.length() != 0 || (b.getText().toLowerCase().contains("licence")) || (b.getText().toLowerCase().contains("condition")) || (b.getText().toLowerCase().contains("type")) || (b.getText().toLowerCase().contains("car")) || (b.getText().toLowerCase().contains("ligence no")) || (b.getText().toLowerCase().contains("ence no"))) {
                    if (license.address.length() == 0) {
                        Pattern p1 = Pattern.compile("-?\\d+");

                        Matcher m = p1.matcher(lastLine);

                        String postcodeTmp = "";
                        while (m.find()) {
                            System.out.println(m.group());
                            postcodeTmp = m.group();
                        }

                        parseAddressLine(license, lastLine);

                        if (license.address.length() < 1) {
                            license.address = b.getLines().get(0).getText();
                        }

                        license.rawAddress = b.getText();

                    }

                    continue;
                }

                // Reached only while no name is stored, since a stored name sends the block to the
                // address branch above; the first and last lines form the name.
                license.name = b.getLines().get(0).getText() + " " + lastLine;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // With both slots filled, the later date is the expiry and the earlier the birth date,
        // whichever was seen first; the original strings are preferred and dd-MM-yyyy formatting
        // is the fallback.
        if (expiryTmp != null && dobtmp != null) {

            if (expiryTmp.getTime() > dobtmp.getTime()) {
                if (!expirayDateTmp.equalsIgnoreCase("")) {
                    license.expiry = expirayDateTmp;
                } else {
                    String date1Str1 = formatDate(expiryTmp);
                    if (!date1Str1.equalsIgnoreCase("")) {
                        license.expiry = date1Str1;
                    }
                }

                if (!dobDateTmp.equalsIgnoreCase("")) {
                    license.dob = dobDateTmp;
                } else {
                    String dobStr1 = formatDate(dobtmp);

                    if (!dobStr1.equalsIgnoreCase("")) {
                        license.dob = dobStr1;
                    }
                }
            } else {
                if (!dobDateTmp.equalsIgnoreCase("")) {
                    license.expiry = dobDateTmp;
                } else {
                    String dobStr1 = formatDate(dobtmp);

                    if (!dobStr1.equalsIgnoreCase("")) {
                        license.expiry = dobStr1;
                    }
                }
                if (!expirayDateTmp.equalsIgnoreCase("")) {
                    license.dob = expirayDateTmp;
                } else {
                    String date1Str1 = formatDate(expiryTmp);
                    if (!date1Str1.equalsIgnoreCase("")) {
                        license.dob = date1Str1;
                    }
                }
            }
        }

        // A digit-only number from the line scan replaces the labelled one.
        if (!licenseNo.isEmpty()) {
            license.number = licenseNo;
        }

        license.area = "victoria australia";

        return license;
    }

    /**
     * Reads the address from a Victorian back in two rounds, returning an empty license when the
     * card mentions "affix" or "label". The first round looks for a state abbreviation and a
     * four-digit postcode, then takes street and suburb from the neighbouring blocks. The second
     * round collects capitalised text below the licence-number block and beside the first state
     * block, strips lower-case words from both, and stores one of the two as the raw address.
     */
    private DriverLicense parseVictoriaBack(FirebaseVisionText block) {
        DriverLicense license = new DriverLicense();

        if (block.getText().toLowerCase().contains("affix") || block.getText().toLowerCase().contains("label")) {
            return license;
        }

        int index = 0;
        for (FirebaseVisionText.TextBlock b : block.getTextBlocks()) {
            // The first block and blocks with these fixed texts are left out of the first round.
            if (b != block.getTextBlocks().get(0) && !b.getText().contains("CONDITIONS") && !b.getText().contains("LICENCE")
                    && !b.getText().contains("CONDITIONS") && !b.getText().contains("vic.gov")
                    && !b.getText().contains("Carlton Sth 3053") && !b.getText().contains("777 C")) {

                String stateTmp = "";
                // The first abbreviation found in this order, followed by a space, is the state;
                // blocks with none keep the state found earlier.
                if (b.getText().contains("VIC ")) {
                    stateTmp = "VIC";
                } else if (b.getText().contains("NSW ")) {
                    stateTmp = "NSW";
                } else if (b.getText().contains("NT ")) {
                    stateTmp = "NT";
                } else if (b.getText().contains("ACT ")) {
                    stateTmp = "ACT";
                } else if (b.getText().contains("SA ")) {
                    stateTmp = "SA";
                } else if (b.getText().contains("TAS ")) {
                    stateTmp = "TAS";
                } else if (b.getText().contains("QLD ")) {
                    stateTmp = "QLD";
                } else if (b.getText().contains("WA ")) {
                    stateTmp = "WA";
                }

                if (stateTmp.length() > 0) {
                    license.state = stateTmp;
                }

                // Once a state is known, any later block whose last digit run has four characters
                // is taken as the postcode block, and the latest such block wins.
                if (license.state.length() > 0) {
                    Pattern p = Pattern.compile("-?\\d+");

                    Matcher m = p.matcher(b.getText());

                    String postcodeTmp = "";
                    while (m.find()) {
                        System.out.println(m.group());
                        postcodeTmp = m.group();
                    }

                    if (postcodeTmp.length() == 4) {
                        license.postalCode = postcodeTmp;

                        // The first block is never processed here, so index is at least 1 and the
                        // previous block exists. Lower-case runs are removed and lines joined, so
                        // "12 EXAMPLE ST\nAAA" becomes "12 EXAMPLE ST AAA".
                        String dirtyAddress = block.getTextBlocks().get(index - 1).getText().replaceAll("([a-z]+)", "").replace("\n", " ").replace("vicroads", "").replace(" CS ", " ");

                        // Three or more words with a digit make the street address; fewer words
                        // with a capital letter make the suburb.
                        if (dirtyAddress.split(" ").length >= 3) {
                            String regex = "[0-9]";
                            Pattern p1 = Pattern.compile(regex);
                            Matcher matcher = p1.matcher(dirtyAddress);

                            if (matcher.find()) {
                                license.address = dirtyAddress.trim();
                            }
                        } else if ((dirtyAddress.split(" ").length < 3)) {
                            String regex = "[A-Z]";
                            Pattern p1 = Pattern.compile(regex);
                            Matcher matcher = p1.matcher(dirtyAddress);
                            if (matcher.find()) {
                                if (dirtyAddress != "") {
                                    license.suburb = dirtyAddress.trim();

                                }
                            }
                        }

                        // A following block of only capitals, hyphens and spaces overrides the
                        // suburb.
                        if (index + 1 < block.getTextBlocks().size()) {
                            String dirtySuburb = block.getTextBlocks().get(index + 1).getText().replace("\n", "");
                            if (dirtySuburb.matches("[A-Z- ]*")) {
                                license.suburb = dirtySuburb;
                            }
                        }

                        // If address or suburb is still missing, the block two back, when there is
                        // one, is tried for the address and the previous block for the suburb.
                        if (license.address.length() < 1 || license.suburb.length() < 1) {
                            dirtyAddress = index < 2 ? "" : block.getTextBlocks().get(index - 2).getText().replaceAll("([a-z]+)", "").replace("\n", " ").replace("vicroads", "");

                            if (dirtyAddress.split(" ").length >= 3) {
                                if (license.address.length() < 1) {
                                    String regex = "[0-9]";
                                    Pattern p1 = Pattern.compile(regex);
                                    Matcher matcher = p1.matcher(dirtyAddress);
                                    if (matcher.find()) {
                                        license.address = dirtyAddress.trim();
                                    }
                                }
                            }

                            // The previous block is tried as the suburb when it is all capitals,
                            // hyphens and spaces.
                            String dirtySuburb = block.getTextBlocks().get(index - 1).getText().replace("\n", "");
                            if (dirtySuburb.matches("[A-Z- ]*")) {
                                if (license.suburb.length() < 1) {
                                    license.suburb = dirtySuburb;
                                }
                            }
                        }
                    }
                }
            }

            index++;
        }

        double h = imageHeight / 637;
        int w = imageWidth / 1008;

        String address = "";
        String suburbZipcodeText = "";
        int licenseNoBottom = 0;

        boolean passedLicenseNo = false;

        for (FirebaseVisionText.TextBlock b : block.getTextBlocks()) {
            if (b.getText().contains("CONDITIONS")) {
                continue;
            } else if (b.getText().contains("LICENCE")) {
                continue;
            } else if (b.getText().contains("CONDITIONS")) {
                continue;
            } else if (b.getText().contains("vic.gov")) {
                continue;
            } else if (b.getText().contains("Carlton Sth 3053")) {
                continue;
            } else if (b.getText().contains("777 Carlton")) {
                continue;
            }

            // Up to the first state block, each block below the bottom of the first block holding
            // seven or more digits, and containing a capital letter, is added to the address text.
            if (passedLicenseNo && b.getBoundingBox().top > licenseNoBottom) {
                Pattern italicRE = Pattern.compile("[A-Z]");
                Matcher matcher1 = italicRE.matcher(b.getText());
                if (matcher1.find()) {
                    address += " " + b.getText();
                }
            }

            String regex = "[0-9]{7,}";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(b.getText());
            if (m.find()) {
                // The bottom edge is recorded from the first such block only.
                if (!passedLicenseNo) {
                    licenseNoBottom = b.getBoundingBox().top + b.getBoundingBox().height();
                }
                passedLicenseNo = true;
            }


            boolean containsState = false;
            // The first block containing any of these abbreviations, as a case-sensitive
            // substring, ends the round after gathering its neighbours.
            if (b.getText().contains("QLD") || b.getText().contains("NSW") || b.getText().contains("ACT") || b.getText().contains("VIC") || b.getText().contains("TAS") || b.getText().contains("SA") || b.getText().contains("NT") || b.getText().contains("WA")) {
                containsState = true;
            }


            if (containsState) {
                Rect rect = b.getBoundingBox();
                for (FirebaseVisionText.TextBlock block1 : block.getTextBlocks()) {
                    Rect subRect = block1.getBoundingBox();

                    // Neighbours start left of the state block, no lower than its top, within a
                    // window above it and below the licence-number block.
                    if (subRect.left < rect.left && subRect.top <= rect.top && subRect.top > (rect.top - (h * 125)) && subRect.top > licenseNoBottom) {
                        Pattern italicRE = Pattern.compile("[A-Z]");
                        Matcher matcher1 = italicRE.matcher(block1.getText());
                        if (matcher1.find()) {
                            suburbZipcodeText += " " + block1.getText();

                        }

                    }
                }

                break;
            }

        }


        String sub = address.replace("\n", " ");
        // Removes whitespace-bounded words of one to three capitals followed by lower-case
        // letters: " 12 EXAMPLE ST Aaaa 3121" becomes " 12 EXAMPLE ST 3121".
        sub = sub.replaceAll("[\\s][A-Z]{1,3}[a-z]{1,20}[\\s]", " ");
        String sub2 = suburbZipcodeText.replaceAll("[\\s][A-Z]{1,3}[a-z]{1,20}[\\s]", " ");

        // Removes words made of a 7 followed by lower-case letters.
        sub = sub.replaceAll("[\\s]7[a-z]{1,20}[\\s]", " ");
        sub2 = sub2.replaceAll("[\\s]7[a-z]{1,20}[\\s]", " ");

        // Removes mixed-case words running straight into digits, keeping the digits.
        sub = sub.replaceAll("[\\s][A-Z]{1,3}[a-z]{1,20}(?=[0-9])", " ");
        sub2 = sub2.replaceAll("[\\s][A-Z]{1,3}[a-z]{1,20}(?=[0-9])", " ");

        // Any lower-case letters left are dropped, and then one pass turns double spaces into
        // single ones.
        sub = sub.replaceAll("[a-z]", "");
        sub2 = sub2.replaceAll("[a-z]", "");

        sub = sub.replace("  ", " ");
        sub2 = sub2.replace("  ", " ");

        System.out.println(sub);
        System.out.println(sub2);

        // The suburb text is used when it has at least 12 characters and the address text fewer;
        // otherwise the address text is stored.
        if (sub2.length() >= 12 && sub.length() < 12) {
            license.rawAddress = sub2;
        } else {
            license.rawAddress = sub;
        }

        license.area = "victoria australia";

        return license;
    }

    /**
     * Builds a Western Australian front license. The first round reads each block after the first:
     * a block with a comma near the top-left gives the name, and when long enough the address;
     * "DATE OF BIRTH" and "EXPIRY DATE" labels give dates of 10 or 11 characters; a "LICENCE
     * NUMBER" label or a position test gives the number from block 1 or 2. Then fallbacks run
     * while fields are missing: a pair of "d MMM yyyy" dates, a scan of the text lines around a
     * comma line, the lines after the number label, and a scan of lines whose blocks start near
     * the comma block.
     */
    private DriverLicense parseWesternAustralia(FirebaseVisionText block) {
        DriverLicense license = new DriverLicense();

        for (FirebaseVisionText.TextBlock b : block.getTextBlocks()) {
            double h = imageHeight / 637;
            double w = imageWidth / 1008;

            if (b == block.getTextBlocks().get(0)) {
                continue;
            } else {
                if (b.getText() == license.number) {
                    continue;
                }
            }

            Point p = null;

            try {
                p = b.getCornerPoints()[0];
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (p == null) {
                try {
                    p = new Point(b.getBoundingBox().left, b.getBoundingBox().top);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (p.x < w * 55 && p.y < (imageHeight * 0.5 * h)) {
                if (b.getText().contains(",")) {
                    String remainName = "";

                    // A comma on the second line of two: the name is the first word of that line.
                    if (b.getLines().size() == 2 && b.getLines().get(1).getText().contains(",")) {
                        remainName = b.getLines().get(1).getText().split(" ")[0];
                        license.name = remainName;

                        continue;
                    } else if (b.getLines().size() == 1 && b.getLines().get(0).getText().contains(",")) {
                        // One line with a comma: the whole line without commas is the name.
                        remainName = b.getLines().get(0).getText().replace(",", "");
                        license.name = remainName;

                        continue;
                    } else if (b.getLines().size() == 2 && b.getLines().get(0).getText().contains(",")) {
                        // A comma on the first line of two: the second line comes first, so "AAA,"
                        // and "BBB CCC" give "BBB CCC AAA".
                        remainName = b.getLines().get(1).getText() + " " + b.getLines().get(0).getText();
                        remainName = remainName.replace(",", "").trim();

                        license.name = remainName;

                        continue;
                    } else if (b.getLines().size() > 4 && b.getLines().get(0).getText().contains(",")) {
                        // Five or more lines with a comma first: the name as above, the third line
                        // as street and the fourth as suburb line.
                        remainName = b.getLines().get(1).getText() + " " + b.getLines().get(0).getText();
                        remainName = remainName.replace(",", "").trim();

                        license.name = remainName;

                        license.rawAddress = b.getLines().get(2).getText() + " " + b.getLines().get(3).getText();
                        license.rawAddress = license.rawAddress.replace(",", "").trim();

                        license.address = b.getLines().get(2).getText();
                        String suburb = b.getLines().get(3).getText();

                        // "AAA WA 6000" gives postcode 6000, state WA and suburb AAA; a last word
                        // that is not all digits leaves these unset.
                        String[] components = suburb.split(" ");
                        if (components.length >= 3) {
                            String postCode = components[components.length - 1];
                            if (NumberUtils.isDigits(postCode)) {
                                license.postalCode = postCode;
                                license.state = components[components.length - 2];
                                license.suburb = suburb.replace(license.postalCode, "").replace(license.state, "").trim();
                            }
                        }
                    }
                }
            }

            // The label line must equal "DATE OF BIRTH" exactly, and the line after it counts only
            // with 10 or 11 characters, as in dd/MM/yyyy or dd MMM yyyy.
            if (b.getLines().get(0).getText().contains("DATE OF BIRTH")) {
                if (b.getLines().size() > 1) {
                    int index = 0;
                    for (FirebaseVisionText.Line bb : b.getLines()) {
                        if (bb.getText().equals("DATE OF BIRTH") && index + 1 < b.getLines().size()) {
                            if (b.getLines().get(index + 1).getText().length() == 10 || b.getLines().get(index + 1).getText().length() == 11) {
                                license.dob = b.getLines().get(index + 1).getText();
                            }

                        }

                        index++;
                    }
                } else if ((b.getLines().get(0).getText().contains("DATE OF BIRTH")) && (b.getLines().size() == 1 || (b.getLines().get(b.getLines().size() - 1).getText().contains("DATE OF BIRTH")))) {
                    // A one-line label block takes its value from the first line of block 1,
                    // counted from 0, wherever that block lies.
                    if (1 < block.getTextBlocks().size()) {
                        if (block.getTextBlocks().get(1).getLines().get(0).getText().length() == 10 || block.getTextBlocks().get(1).getLines().get(0).getText().length() == 11) {
                            license.dob = block.getTextBlocks().get(1).getLines().get(0).getText();
                        }
                    }
                }
            }

            // Expiry labels follow the same rules as the birth date label.
            if (b.getLines().get(0).getText().contains("EXPIRY DATE")) {
                if (b.getLines().size() > 1) {
                    int index = 0;
                    for (FirebaseVisionText.Line bb : b.getLines()) {
                        if (bb.getText().equals("EXPIRY DATE") && index + 1 < b.getLines().size()) {
                            if (b.getLines().get(index + 1).getText().length() == 10 || b.getLines().get(index + 1).getText().length() == 11) {
                                license.expiry = b.getLines().get(index + 1).getText();
                            }

                        }

                        index++;
                    }
                } else if ((b.getLines().get(0).getText().contains("EXPIRY DATE")) && (b.getLines().size() == 1 || (b.getLines().get(b.getLines().size() - 1).getText().contains("EXPIRY DATE")))) {
                    if (1 < block.getTextBlocks().size()) {
                        if (block.getTextBlocks().get(1).getLines().get(0).getText().length() == 10 || block.getTextBlocks().get(1).getLines().get(0).getText().length() == 11) {
                            license.expiry = block.getTextBlocks().get(1).getLines().get(0).getText();
                        }
                    }
                }
            }

            Log.e("TEXT", " >> " + b.getText());
            // The number is block 1's text, or else block 2's, whichever NumberUtils.isDigits accepts
            // first.
            if ((b.getText().equals("LICENCE NUMBER") || b.getLines().get(b.getLines().size() - 1).getText().equals("LICENCE NUMBER"))) {
                // Block 1 is tried before block 2; NumberUtils.isDigits rejects empty text and any
                // character other than a digit.
                if (1 < block.getTextBlocks().size()) {
                    if (NumberUtils.isDigits(block.getTextBlocks().get(1).getText())) {
                        license.number = block.getTextBlocks().get(1).getText();
                    } else if (NumberUtils.isDigits(block.getTextBlocks().get(2).getText())) {
                        license.number = block.getTextBlocks().get(2).getText();
                    }
                }
            }

            // With no number yet, block 1 is taken once a block passing the height test is reached
            // and the card has at least three blocks.
            if (license.number.equals("") && p.y < (imageHeight * 0.5 * h)) {
                if (1 < block.getTextBlocks().size() - 1 && NumberUtils.isDigits(block.getTextBlocks().get(1).getText().replace("\n", ""))) {
                    license.number = block.getTextBlocks().get(1).getText();
                }
            }
        }

        // Two "d MMM yyyy" dates in the whole text are taken as expiry then birth date in text
        // order, replacing stored values.
        if (license.expiry.length() < 2 || license.dob.length() < 2) {
            ArrayList<String> dateStringList = new ArrayList<>();

            Pattern datePattern = Pattern.compile("\\d{1,2} [a-zA-Z]{3} \\d{4}");

            Matcher dateMatcher = datePattern.matcher(block.getText());

            while (dateMatcher.find()) {
                dateStringList.add(dateMatcher.group());
            }

            if (dateStringList.size() == 2) {
                license.expiry = dateStringList.get(0);
                license.dob = dateStringList.get(1);
            }
        }

        // Line fallback: a line with a comma, when the line three further on contains " WA " and
        // at least one line follows that, starts a name, street and suburb group.
        if (license.address.length() == 0 || license.name.length() == 0 || !license.name.contains(" ")) {
            String[] ntmp = block.getText().split("\n");
            int i = 0;
            for (String s : ntmp) {
                if (s.length() == 0) {
                    continue;
                }
                if (s.contains(",") && i + 3 < ntmp.length - 1 && ntmp[i + 3].contains(" WA ")) {
                    String remainName = "";

                    if (ntmp[i].contains(",")) {
                        remainName = ntmp[i].substring(0, ntmp[i].indexOf(","));
                    } else {
                        remainName = ntmp[i];
                    }

                    // The name is the next line followed by the text before the comma.
                    license.name = (ntmp[i + 1] + " " + remainName).replace(",", "").trim();

                    license.rawAddress = (ntmp[i + 2] + " " + ntmp[i + 3]).trim();
                    license.address = ntmp[i + 2];

                    String suburb = ntmp[i + 3];

                    String[] components = suburb.split(" ");
                    if (components.length >= 3) {
                        String postCode = components[components.length - 1];
                        if (NumberUtils.isDigits(postCode)) {
                            license.postalCode = postCode;
                            license.state = components[components.length - 2];
                            license.suburb = suburb.replace(license.postalCode, "").replace(license.state, "").trim();
                        }
                    }
                }
                i++;
            }
        }

        // The number is taken from the first or second line after "LICENCE NUMBER", checked by
        // NumberUtils.isDigits.
        if (license.number.equals("")) {
            String[] ntmp = block.getText().split("\n");
            int i = 0;
            for (String s : ntmp) {
                if (s.contains("LICENCE NUMBER")) {
                    if (i + 1 < ntmp.length && NumberUtils.isDigits(ntmp[i + 1].replace("\n", "").trim())) {
                        license.number = ntmp[i + 1];
                        break;
                    } else if (i + 2 < ntmp.length && NumberUtils.isDigits(ntmp[i + 2].replace("\n", "").trim())) {
                        license.number = ntmp[i + 2];
                        break;
                    }
                }

                i++;
            }
        }

        // Position fallback: a comma line sets the anchor x from its block's corner; later lines
        // whose block starts within 30 pixels of it, the comma block's own later lines included,
        // give the given name, then the street, then a suburb line containing " WA ".
        if (license.address.length() == 0 || license.name.length() == 0 || !license.name.contains(" ")) {
            int nameYAxisvalue = 0, nameXAxisvalue = 0, passCount = 0;
            String remainName = "";

            for (FirebaseVisionText.TextBlock b : block.getTextBlocks()) {
                if (b == block.getTextBlocks().get(0)) {
                    continue;
                } else {
                    if (b.getText() == license.number) {
                        continue;
                    }
                }

                Point p = null;

                try {
                    p = b.getCornerPoints()[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (p == null) {
                    try {
                        p = new Point(b.getBoundingBox().left, b.getBoundingBox().top);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // passCount tracks the step: 1 after the comma line, 2 after the name, 3 after the
                // street and 4 after the suburb line.
                for (FirebaseVisionText.Line l : b.getLines()) {
                    if (l.getText().contains(",")) {
                        nameXAxisvalue = p.x;
                        if (l.getText().contains(",")) {
                            remainName = l.getText().substring(0, l.getText().indexOf(","));
                        } else {
                            remainName = l.getText();
                        }

                        nameYAxisvalue = 1;
                        passCount = 1;

                    } else if (nameYAxisvalue != 0 && nameXAxisvalue > 0 && passCount == 1 && (p.x > (nameXAxisvalue - 30) && p.x < (nameXAxisvalue + 30))) {
                        license.name = l.getText() + " " + remainName;

                        license.name = license.name.replace(",", "").trim();

                        passCount = 2;
                    } else if (nameYAxisvalue != 0 && nameXAxisvalue > 0 && passCount == 2 && (p.x > (nameXAxisvalue - 30) && p.x < (nameXAxisvalue + 30))) {
                        license.address = l.getText();
                        passCount = 3;
                    } else if (nameYAxisvalue != 0 && nameXAxisvalue > 0 && passCount == 3 && (p.x > (nameXAxisvalue - 30) && p.x < (nameXAxisvalue + 30)) && l.getText().contains(" WA ")) {
                        license.rawAddress = license.address + " " + l.getText().trim();

                        String suburb = l.getText();

                        String[] components = suburb.split(" ");
                        if (components.length >= 3) {
                            String postCode = components[components.length - 1];
                            if (NumberUtils.isDigits(postCode)) {
                                license.postalCode = postCode;
                                license.state = components[components.length - 2];
                                license.suburb = suburb.replace(license.postalCode, "").replace(license.state, "").trim();
                            }
                        }

                        passCount = 4;
                    }


                }
            }
        }

        license.area = "western australia";

        return license;
    }

    /**
     * Takes the address from a Western Australian back. Nothing is read unless the whole card text
     * holds exactly one " WA " plus four digits; then in each block of two or more lines, a line
     * after the first with exactly one such match is the suburb line and the line before it the
     * street. A later match in another block replaces the earlier one.
     */
    private DriverLicense parseWesternAustraliaBack(FirebaseVisionText block) {
        DriverLicense license = new DriverLicense();

        for (FirebaseVisionText.TextBlock b : block.getTextBlocks()) {
            if (b.getLines().size() < 2) {
                continue;
            }

            ArrayList<String> postcodeList = new ArrayList<>();

            Pattern pattern = Pattern.compile(" WA [0-9]{4}");

            // The count is over the whole card, so it is the same for every block.
            Matcher matcher = pattern.matcher(block.getText());

            while (matcher.find()) {
                postcodeList.add(matcher.group());
            }

            if (postcodeList.size() != 1) {
                continue;
            }

            int index = 0;
            for (FirebaseVisionText.Line bb : b.getLines()) {
                // The first line is skipped so that a previous line exists for the street.
                if (index <= 0) {
                    index++;
                    continue;
                }

                ArrayList<String> postcodeCheck = new ArrayList<>();
                pattern = Pattern.compile(" WA [0-9]{4}");
                matcher = pattern.matcher(bb.getText());

                while (matcher.find()) {
                    postcodeCheck.add(matcher.group());
                }

                if (postcodeCheck.size() != 1) {
                    index++;
                    continue;
                }

                // For "1 EXAMPLE ST" then "AAA WA 6000" the raw address joins both, the postcode
                // is 6000, the state WA and the suburb AAA.
                license.rawAddress = b.getLines().get(index - 1).getText() + " " + bb.getText();
                license.address = b.getLines().get(index - 1).getText();

                String suburb = bb.getText();

                String[] components = suburb.split(" ");
                if (components.length >= 3) {
                    String postCode = components[components.length - 1];
                    if (NumberUtils.isDigits(postCode)) {
                        license.postalCode = postCode;
                        license.state = components[components.length - 2];
                        license.suburb = suburb.replace(license.postalCode, "").replace(license.state, "").trim();
                    }
                }

                index++;
            }
        }

        license.area = "western australia";

        return license;
    }

    /**
     * Stores the Context weakly; the caller must keep it alive while scans that load a path or
     * check the network may run.
     */
    public void setContext(Context ctx) {
        contextRef = new WeakReference<>(ctx);
    }

    /**
     * Retrieves the text in an MLKit Bitmap
     *
     * @param bitmap
     */
    public void scanBitmap(Bitmap bitmap, final String fileName) {
        // A scan already in progress makes this call return without a callback.
        if (processing) {
            return;
        }

        processing = true;

        if (bitmap == null) {
            processing = false;
            return;
        }

        // The image is built from the bitmap field set by scanImage; the bitmap argument is only
        // handed back to the callback.
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(this.bitmap);

        FirebaseVision vision = FirebaseVision.getInstance();
        // The listeners run later, on the main thread by default for Play services tasks, after
        // this method has returned.
        vision.getOnDeviceTextRecognizer().processImage(image)
                .addOnSuccessListener(visionText -> {
                    if (visionText == null) {
                        processing = false;

                        callback.onScanFailure();
                    }

                    processing = false;

                    DriverLicense license = new DriverLicense();

                    // fileName is the region code from scanImage; a combination that dispatchState
                    // answers with null reaches the callback as null.
                    license = dispatchState(visionText, side, fileName, license, firstPassMode);

                    callback.onScanSuccess(bitmap, license);
                })
                .addOnFailureListener((Exception e) -> {
                    processing = false;

                    callback.onScanFailure();

                    Log.e("onFailure", "onFailure");
                    Log.e("onFailure", " >> " + e);
                });

    }

    /**
     * Retrieves the text in an android/media Image
     *
     * @param path
     */
    public void scanImage(Bitmap bitmap, String path, final String side, boolean preCropped, ScanCallback cb) {
        // The busy flag is cleared first, so state left by an earlier scan cannot block the passes
        // this scan starts.
        processing = false;

        this.side = side;
        this.preCropped = preCropped;
        callback = cb;
        try {
            // With neither a bitmap nor a path the method returns without any callback.
            if (bitmap == null && TextUtils.isEmpty(path)) {
                return;
            }

            FirebaseVisionImage image = null;

            if (TextUtils.isEmpty(path)) {
                if (!this.preCropped) {
                    // Camera bitmaps are cut to the card border and scaled to 1008x637; if
                    // cropping fails the full bitmap is used.
                    Bitmap croppedBitmap = cropToCardRatio(bitmap);

                    if (croppedBitmap != null) {
                        try {
                            // A mutable copy of the crop is used; if copying throws, the uncropped
                            // bitmap stays.
                            bitmap = croppedBitmap.copy(croppedBitmap.getConfig(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                image = FirebaseVisionImage.fromBitmap(bitmap);
            } else {
                // Loading from a path needs setContext first and may throw, which the outer catch
                // reports as a failure.
                image = FirebaseVisionImage.fromFilePath(contextRef.get(), Uri.fromFile(new File(path)));
            }


            // The image's bitmap and size become the shared state that detectState, the parsers
            // and the second pass read.
            this.bitmap = image.getBitmap();
            imageWidth = image.getBitmap().getWidth();
            imageHeight = image.getBitmap().getHeight();

            final FirebaseVisionImage finalImage = image;

            FirebaseVision vision = FirebaseVision.getInstance();
            vision.getOnDeviceTextRecognizer().processImage(finalImage)
                    .addOnSuccessListener(visionText -> {
                        Log.e("DeviceData", "Data  >>  " + visionText.getText());

                        // Empty recognized text falls through to onScanFailure.
                        if (!visionText.getText().isEmpty()) {
                            DriverLicense license = new DriverLicense();

                            // The detection license is passed in so a Victorian card gets its
                            // area; it is the one later handed to the countdown timer, returned on
                            // a cloud failure or reported for a pre-cropped card with no region.
                            String pseudoState = detectState(visionText, side, license, secondPassMode);

                            Log.d("myTag", pseudoState);

                            Log.d("myTag", license.toString());

                            if (!pseudoState.isEmpty()) {
                                // These four codes start a cloud pass when a network is available,
                                // announced by onScanStart.
                                if (pseudoState.equalsIgnoreCase("AUvic")) {
                                    if (isNetworkAvailable(contextRef.get())) {
                                        cb.onScanStart();

                                        scanCloudImage(finalImage, path, side, pseudoState, license, cb);
                                    }
                                } else if (pseudoState.equalsIgnoreCase("AUqld")) {
                                    if (isNetworkAvailable(contextRef.get())) {
                                        cb.onScanStart();

                                        scanCloudImage(finalImage, path, side, pseudoState, license, cb);
                                    }
                                } else if (pseudoState.equalsIgnoreCase("AUnsw")) {
                                    if (isNetworkAvailable(contextRef.get())) {
                                        cb.onScanStart();

                                        scanCloudImage(finalImage, path, side, pseudoState, license, cb);
                                    }
                                } else if (pseudoState.equalsIgnoreCase("AUwa")) {
                                    if (isNetworkAvailable(contextRef.get())) {
                                        cb.onScanStart();

                                        scanCloudImage(finalImage, path, side, pseudoState, license, cb);
                                    }
                                } else {
                                    // Every other non-empty code, the -nocloud ones included, is
                                    // handed to ScanCountdownTimer with a 5000 ms total and 1000
                                    // ms interval, together with the detection license.
                                    new ScanCountdownTimer(this, 5000L, 1000L, cb, license).start();

                                    return;
                                }

                                final String fileName = pseudoState.replace("-nocloud", "");

                                // scanCloudImage has set the busy flag by now, so after a started
                                // cloud pass this call returns at once; without a network the flag
                                // is still clear and the card is read again on the device.
                                scanBitmap(this.bitmap, fileName);

                                return;
                            }

                            // With no region detected, a pre-cropped image still reports success
                            // with the detection license; otherwise the scan fails.
                            if (this.preCropped) {
                                processing = false;

                                cb.onScanSuccess(this.bitmap, license);

                                return;
                            }

                            processing = false;
                        }

                        cb.onScanFailure();
                    })
                    .addOnFailureListener((Exception e) -> {
                        cb.onScanFailure();

                        Log.e("onFailure", "onFailure");
                        Log.e("onFailure", " >> " + e);
                    });
        } catch (Exception e) {
            e.printStackTrace();

            // Exceptions while preparing the image are reported as a failure.
            cb.onScanFailure();
        }
    }

    /**
     * Reads the image again with the Firebase cloud text recognizer and passes the result through
     * dispatchState with fileName as the region code. It does nothing while another pass is busy
     * or when image is null. The bitmap field, or the file at path, is loaded only to set the
     * scale factors and the image size that the parsers read; recognition runs on image itself.
     * Once started, every outcome reaches the callback as a success: the parsed license, or the
     * given license when recognition fails, returns nothing or throws while setting up.
     */
    public void scanCloudImage(FirebaseVisionImage image, String path, final String side, final String fileName, final DriverLicense license, final ScanCallback cb) {
        if (processing) {
            return;
        }

        processing = true;

        if (image == null) {
            processing = false;

            return;
        }

        try {
            FirebaseVisionImage cloudImage = null;
            if (TextUtils.isEmpty(path)) {
                cloudImage = FirebaseVisionImage.fromBitmap(bitmap);
            } else {
                cloudImage = FirebaseVisionImage.fromFilePath(contextRef.get(), Uri.fromFile(new File(path)));
            }

            scaleX = ((float) cloudImage.getBitmap().getWidth() / ScanStates.layoutWidth);
            scaleY = ((float) cloudImage.getBitmap().getHeight() / ScanStates.layoutHeight);

            imageWidth = cloudImage.getBitmap().getWidth();
            imageHeight = cloudImage.getBitmap().getHeight();

            FirebaseVisionTextRecognizer firebaseVisionCloudTextDetector = FirebaseVision.getInstance().getCloudTextRecognizer();

            firebaseVisionCloudTextDetector.processImage(image)
                    .addOnSuccessListener((FirebaseVisionText cloudtext) -> {
                        Log.e("CloudData", "Data  >>  " + cloudtext.getText());

                        if (bitmap == null || cloudtext == null) {
                            cb.onScanSuccess(bitmap, license);
                            processing = false;

                            return;
                        }

                        DriverLicense tmpLicense = dispatchState(cloudtext, side, fileName, null, secondPassMode);
                        processing = false;

                        // Digits are stripped from the parsed name, so "AAA 1 BBB" becomes "AAA
                        // BBB".
                        tmpLicense.name = tmpLicense.name.replaceAll("[0-9]", "");
                        cb.onScanSuccess(bitmap, tmpLicense);
                    }).addOnFailureListener((Exception e) -> {
                cb.onScanSuccess(bitmap, license);
                processing = false;

                Log.e("onFailure", "onFailure");
                Log.e("onFailure", " >> " + e);
            });
        } catch (Exception e) {
            e.printStackTrace();
            cb.onScanSuccess(bitmap, license);
        }
    }
}
