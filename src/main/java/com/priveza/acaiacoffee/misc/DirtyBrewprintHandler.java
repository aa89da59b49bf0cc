/*
 * Converts legacy brewprint weight data. convertToWeightXml turns rows split by newlines into an
 * Apple plist of real values and a JSON array of labelled skip markers; fields within a row are
 * split on the system path separator (":" on Android). convert_json_array_plan turns that array
 * into BrewprintPlan objects. convert_weight_csv_to_weight_list parses a plist back through
 * bytesToXml into a list of doubles. The instance methods write raw bytes or a string into the
 * app's private files directory.
 */
package com.priveza.acaiacoffee.misc;

import android.content.Context;
import android.util.Log;

import com.priveza.brewprint.BrewprintPlan;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DirtyBrewprintHandler {
    private static final String TAG = "RecipeMigrator";

    private static final String FILENAME_HISTORY = "history-V1.0A";

    /**
     * EVEN and ODD record which row-index parity is currently sampled; each skip row flips between
     * them.
     */
    private final static int EVEN = 0;
    private final static int ODD = -1;
    /**
     * The converter keeps one row in two, so each kept value stands for 2/10 = 0.2 s.
     */
    private final static int TIMES_PER_SECOND = 10;

    /**
     * Rows and fields are split on the device's own separators, so input written with other
     * separators does not split as expected.
     */
    private static String delimiter = System.getProperty("path.separator");
    private static String newLineSym = System.getProperty("line.separator");

    /**
     * The output is HEADER, then one ROW per kept weight, then FOOTER.
     */
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + newLineSym +
            "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">" + newLineSym +
            "<plist version=\"1.0\">" + newLineSym +
            "<array>" + newLineSym;
    private static final String FOOTER = "</array>" + newLineSym +
        "</plist>";
    /**
     * %s applied to a Float gives its toString form, for example 12.5.
     */
    private static final String ROW = "\t<real>%s</real>" + newLineSym;

    /**
     * Creates or overwrites the file under getFilesDir. Unlike the next two writers, an IO failure
     * propagates to the caller.
     */
    public void writeRawWeightFileCSV(String raw_weight_filename, Context context, byte[] data) throws IOException {
        File external_new_csv_weight_file = new File(context.getFilesDir(), raw_weight_filename);
        FileUtils.writeByteArrayToFile(external_new_csv_weight_file, data);
    }

    /**
     * MODE_PRIVATE replaces any existing file. Errors are only logged, so the caller cannot tell
     * whether the write succeeded.
     */
    public void writeWeightFileCSVRaw(String weightRaw_filename, Context context, byte[] data) {
        FileOutputStream fileOutputStream = null;
        try{
            fileOutputStream = context.openFileOutput(weightRaw_filename, Context.MODE_PRIVATE);
            fileOutputStream.write(data);
            fileOutputStream.flush();
            fileOutputStream.close();
        }catch(Exception ex){
            Log.i(TAG, "Open file error");
            ex.printStackTrace();
        }
        finally{
            // This close covers the case where write throws before the close in the try; a second
            // close after success has no effect on a FileOutputStream.
            try {
                if(null != fileOutputStream)
                    fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void writeWeightFileCSV(String weight_filename, Context context, String content){
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = context.openFileOutput(weight_filename, Context.MODE_PRIVATE);

            // No charset is given, so the platform default encoding is used.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    fileOutputStream));
            writer.write(content);
            // Closing the writer flushes its buffer and also closes the underlying file stream.
            writer.close();

            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception ex) {
            Log.i(TAG, "Open file error");
            ex.printStackTrace();
        } finally {
            try {
                if (null != fileOutputStream)
                    fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // converts delimited weight rows into a plist weight file plus the skip markers
    public static ConvertedBrewprintData convertToWeightXml(String toconvert_weight) {
        String[] rawWeights = toconvert_weight.split(newLineSym);

        JSONArray skips = new JSONArray();

        // only every other row is sampled, so each kept value advances two ticks
        float timestamp = -2*(1/(float)TIMES_PER_SECOND);
        String weightRaw = "" + HEADER;

        Log.i(TAG, "raw array size" + String.valueOf(rawWeights.length));

        // Sampling alternates over data rows only. With rows 0,1,2(skip),3,4,5, row 0 is kept, the
        // skip flips parity to odd, and rows 3 and 5 follow, which is every other data row.
        int sampler = 0;

        for (int i = 0; i != rawWeights.length; i++) {

            String[] weightAndTime = rawWeights[i].split(delimiter);

            float weight = -1;

            // Four fields make a skip marker: field 1 divided by 10 becomes x, field 2 becomes y,
            // field 3 becomes the label, and field 0 is unused. "t:35:12.5:Bloom" gives x 3.5 and
            // y 12.5. A non-numeric field throws NumberFormatException, which the JSONException
            // catch does not handle, so it leaves the method.
            if (weightAndTime.length == 4) {
                JSONObject skip = new JSONObject();
                try {

                    // Any label containing "2st Pour" is replaced as a whole with "2nd Pour".
                    if(weightAndTime[3].contains("2st Pour"))
                        weightAndTime[3] = "2nd Pour";

                    skip.put("text", weightAndTime[3]);
                    skip.put("x", Float.valueOf(weightAndTime[1]) / 10);
                    skip.put("y", Float.valueOf(weightAndTime[2]));
                    skips.put(skip);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The flip keeps the one-in-two rhythm counted over data rows, because the skip
                // row used up an index.
                if (sampler == EVEN)
                    sampler = ODD;
                else
                    sampler = EVEN;

                // Skip rows never add a weight and never advance the timestamp.
                continue;
            } else if (i % 2 == 0 && sampler == EVEN){
                Log.d(TAG, "Sampler: " + sampler);
                if (weightAndTime.length == 3)
                    weight = Float.valueOf(weightAndTime[1]);
                else if (i < rawWeights.length - 1) {
                    String[] neighbourWeightAndTime = rawWeights[i + 1].split(delimiter);
                    // A neighbouring skip row is never borrowed from and stops the look-behind.
                    if (neighbourWeightAndTime.length == 3) {
                        weight = Float.valueOf(neighbourWeightAndTime[1]);
                    } else if (neighbourWeightAndTime.length == 4) {
                    } else {
                        if (i > 1) {
                            neighbourWeightAndTime = rawWeights[i - 1].split(delimiter);
                            if (neighbourWeightAndTime.length == 3) {
                                weight = Float.valueOf(neighbourWeightAndTime[1]);
                            }
                        }
                    }
                }
            } else if (i % 2 != 0 && sampler == ODD){
                if (weightAndTime.length == 3)
                    weight = Float.valueOf(weightAndTime[1]);
                else {
                    if (i < rawWeights.length - 1) {
                        String[] neighbourWeightAndTime = rawWeights[i + 1].split(delimiter);
                        if (neighbourWeightAndTime.length == 3) {
                            weight = Float.valueOf(neighbourWeightAndTime[1]);
                            Log.d(TAG, "Next column value instead");
                        } else if (neighbourWeightAndTime.length == 4) {
                        } else {
                            if (i > 1) {
                                neighbourWeightAndTime = rawWeights[i - 1].split(delimiter);
                                if (neighbourWeightAndTime.length == 3) {
                                    weight = Float.valueOf(neighbourWeightAndTime[1]);
                                    Log.d(TAG, "Previous column value instead");
                                }
                            }
                        }
                    } else {
                        // Always true here, since i < length-1 failed, so i is the last index.
                        if (i == rawWeights.length - 1) {
                            String[] neighbourWeightAndTime = rawWeights[i - 1].split(delimiter);
                            if (neighbourWeightAndTime.length == 3) {
                                weight = Float.valueOf(neighbourWeightAndTime[1]);
                                Log.d(TAG, "Previous column value instead");
                            }
                        }
                    }
                }
            }

            // -1 means no usable weight was found for this row, so the row adds nothing.
            if (weight != -1) {
                // timestamp starts at -0.2, so the first kept value lands at 0.0, then 0.2, 0.4
                // and so on; it is only used in the debug log.
                timestamp += 2 * (1 / (float) TIMES_PER_SECOND);
                weightRaw += String.format(ROW, weight);
            }else{
                continue;
            }

            Log.d(TAG, "WEIGHT: " + timestamp + " @ " + weight);
        }

        String rawFile = weightRaw + FOOTER;

        return new ConvertedBrewprintData(rawFile, skips);
    }

    public static ArrayList<BrewprintPlan> convert_json_array_plan(JSONArray skipsArray){
        ArrayList<BrewprintPlan> array = new ArrayList<BrewprintPlan>();

        // A null array gives null rather than an empty list. An entry missing text, x or y is
        // logged and skipped, so the list can be shorter than the array.
        if (skipsArray == null)
            return null;

        for (int i = 0; i != skipsArray.length(); i++) {

            try {
                JSONObject skipItem = skipsArray.getJSONObject(i);
                array.add(new BrewprintPlan(skipItem.getString("text"),
                        skipItem.getDouble("x"),
                        skipItem.getDouble("y")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }

    /**
     * Collects the numeric text of every element in the plist bytes. If the document fails to
     * parse, whatever was collected so far is returned, which is an empty list when parsing fails
     * at the start.
     */
    public static ArrayList<Double> convert_weight_csv_to_weight_list(byte[] data){
        ArrayList<Double> result = new ArrayList<Double>();
        try {
            Document doc = bytesToXml(data);

            // normalize merges adjacent text nodes, so the first child holds the whole number.
            doc.getDocumentElement().normalize();
            doc.getChildNodes();

            // The "*" wildcard returns all elements in document order, including the plist and
            // array containers.
            NodeList tagNameList = doc.getElementsByTagName("*");

            for (int i = 0; i < tagNameList.getLength(); i++) {
                Node currentNode = tagNameList.item(i);

                if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                    Double temp = 0.0;
                    try{
                        // An empty text gives 0. Whitespace text (the containers in
                        // convertToWeightXml's layout), non-numeric text or a childless element
                        // throws and is skipped by the catch.
                        temp = (currentNode.getChildNodes().item(0).getNodeValue().equals("")) ?
                                0 :
                                Double.valueOf(currentNode.getChildNodes().item(0).getNodeValue());
                        result.add(temp);
                    }catch (Exception ex){}
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

        return result;
    }


    /**
     * Builds a new default factory on every call, so the resulting DOM is namespace-unaware. Parse
     * and IO errors are thrown to the caller.
     */
    public static Document bytesToXml(byte[] data) throws SAXException, ParserConfigurationException, IOException {
        DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
        // refuse external entities and external DTDs where the parser supports it
        try {
            // If the parser rejects one of these features, the remaining setFeature calls are
            // skipped and parsing goes ahead with the parser's defaults.
            db.setFeature("http://xml.org/sax/features/external-general-entities", false);
            db.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            db.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException ignored) {
        }
        DocumentBuilder b = db.newDocumentBuilder();
        return b.parse(new ByteArrayInputStream(data));
    }
}
