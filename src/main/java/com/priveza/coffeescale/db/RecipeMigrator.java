/*
 * Converts locally stored pour-over recipes into saved brewprints, once per recipe. check() loads
 * each recipe from RecipeInfoDAO whose brewprint file name is non-empty and not yet in the
 * migration history. migrate() reads each recipe's brewprint text file, keeps every other weight
 * sample as rows of an XML property-list array, and collects the four-field marker lines into a
 * JSON skip array. saveBrewprintSugar then writes the weight text to its own file, creates the
 * bean stash if needed, saves the brewprint and its log, and records the file name so later runs
 * skip the recipe. The history helpers at the end read and append a separate timestamped text
 * file.
 */
package com.priveza.coffeescale.db;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBHelper;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBHelper;
import com.priveza.acaiacoffee.entities.DBMigrateEntityDBHelper;
import com.priveza.acaiacoffee.misc.CurrentUnitHelper;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.utility.GlobalSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeMigrator {
  private static final String TAG = RecipeMigrator.class.getSimpleName();
  /**
   * App-private file used only by the history helpers: writeHistory appends to it and readHistory
   * reads it back.
   */
  private static final String FILENAME_HISTORY = "history-V1.0A";

  /**
   * Splits each brewprint line into fields; path.separator is ":" on Android, so a line like
   * "a:12:3.4" yields three fields.
   */
  private static String delimiter = System.getProperty("path.separator");
  private static String newLineSym = System.getProperty("line.separator");

  /**
   * Opening of an Apple XML property list; migrate appends one ROW per kept weight sample, then
   * closes the array and plist with FOOTER.
   */
  private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + newLineSym +
          "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">" + newLineSym +
          "<plist version=\"1.0\">" + newLineSym +
          "<array>" + newLineSym;

  private static final String FOOTER = "</array>" + newLineSym +
          "</plist>";

  private static final String ROW = "\t<real>%s</real>" + newLineSym;
  /**
   * Parity selectors for the sampler in migrate: EVEN keeps even line indices and ODD keeps odd
   * ones. They are only compared, never used as numbers.
   */
  private static final int EVEN = 0;
  private static final int ODD = -1;
  /**
   * Brewprint lines count as ten per second: marker positions are divided by this to get seconds,
   * and keeping every other line gives five samples per second.
   */
  private static final int TIMES_PER_SECOND = 10;

  private RecipeInfoDAO recipeInfoDAO;

  private Context context;
  /**
   * Recipes still to migrate; getPourOverRecipes clears and refills this list on each check().
   */
  private List<RecipeInfo> recipes;
  private List<String> history;
  /**
   * Lazily opened streams for FILENAME_HISTORY; null means the stream is not open.
   */
  private FileOutputStream writer;
  private FileInputStream reader;

  public RecipeMigrator(Context context) {
    this.context = context;
    this.recipeInfoDAO = new RecipeInfoDAO(context);
  }

  /**
   * Reloads the pending recipes and reports whether any exist.
   */
  public boolean check() {
    getPourOverRecipes();
    return recipes.size() == 0 ? false : true;
  }

  public void migrate() {
    // check() refills the recipe list here; with nothing pending, migrate returns before
    // ParseHelper is initialised.
    if ((history == null || recipes == null)&&!check()) {
      return;
    }

    ParseHelper.init(context);

    Log.d(TAG, "Start migration ... (" + recipes.size() + " records)");

    for (RecipeInfo recipe : recipes) {
      //brewprint file
      String bprint = readBrewPrintData(recipe.brewprint_data);

      // A missing or unreadable file gives "", which splits into one empty line; that line has one
      // field and no neighbours, so no row is written and the recipe is still passed on with an
      // empty array.
      String[] lines = bprint.split(newLineSym);
      Log.d(TAG, lines.length + "/ " + recipe.total_time + " @ temperture/unit: " + recipe.temperature + " " + recipe.unit);

      JSONArray skips = new JSONArray();
      int sampler = EVEN;
      // Starts two steps below zero so the first kept sample logs at 0.0; each kept sample adds
      // 0.2 s. The value is only logged.
      float timestamp = -2 * (1.0f / TIMES_PER_SECOND);
      String csv = HEADER;

      for (int ln = 0; ln != lines.length; ++ln) {
        String[] data = lines[ln].split(delimiter);

        int x = data.length;

        Log.d(TAG, "Brewprint (" + recipe.brewprint_data + " / " + x + "): " + (ln / (float) TIMES_PER_SECOND) + " @ " + lines[ln]);

        // Four fields mark a pour event: the fourth is its label, the second its position in
        // tenths of a second and the third its y value. The marker takes up a line index, so the
        // sampler flips parity to keep the same alternation across it; e.g. lines S0,S1,M,S3,S4
        // keep S0 and S3.
        if (x == 4) {
          JSONObject skipObj = new JSONObject();
          try {
            ApplicationUtils.logcat(TAG, "before=" + data[3]);
            // Labels containing "2st Pour" are stored as "2nd Pour"; other labels pass through
            // unchanged.
            if(data[3].contains("2st Pour"))
            {
              data[3] = "2nd Pour";
              ApplicationUtils.logcat(TAG, "after=" + data[3]);
            }

            skipObj.put("text", data[3]);
            skipObj.put("x", Float.valueOf(data[1]) / (float) TIMES_PER_SECOND);
            skipObj.put("y", Float.valueOf(data[2]));
            skips.put(skipObj);
          } catch (JSONException e) {e.printStackTrace();}
          sampler = (sampler == EVEN) ? ODD : EVEN;
          continue;
        }  else {
          // -1 means no sample for this line; any other value is appended as a row.
          float value = -1;
          // A line is used only when its index parity matches the sampler. A three-field line
          // gives its own second field. Otherwise the next line's value is borrowed if that line
          // has three fields, nothing is emitted if the next line is a marker, and in other cases
          // the previous three-field line is used.
          if ((ln % 2 == 0) && sampler == EVEN) {
            Log.d(TAG, "Sampler: " + sampler);
            //sampling
            if (x == 3) {
              value = Float.valueOf(data[1]);
            } else {
              if (ln < lines.length - 1) {
                String[] nextData = lines[ln + 1].split(delimiter);
                if (nextData.length == 3) {
                  value = Float.valueOf(nextData[1]);
                } else if (nextData.length == 4) {
                  //next is a skip...this line wouldn't be processed.
                } else {
                  // The previous line is consulted only from index 2 on.
                  if(ln > 1) {
                    String[] prevData = lines[ln - 1].split(delimiter);
                    if (prevData.length == 3) {
                      value = Float.valueOf(prevData[1]);
                    }
                  }
                }
              }
            }
          } else if ((ln % 2 != 0) && sampler == ODD) {
              if (x == 3) {
                value = Float.valueOf(data[1]);
              } else {
                if(ln < lines.length - 1) {
                  String[] nextData = lines[ln + 1].split(delimiter);
                  if (nextData.length == 3) {
                    value = Float.valueOf(nextData[1]);
                    Log.d(TAG, "Next column value instead");
                  } else if (nextData.length == 4) {
                    //next is a skip...this line wouldn't be processed.
                  } else {
                    if(ln > 1) {
                      String[] prevData = lines[ln - 1].split(delimiter);
                      if (prevData.length == 3) {
                        value = Float.valueOf(prevData[1]);
                        Log.d(TAG, "Previous column value instead");
                      }
                    }
                  }
                } else if(ln == lines.length - 1){
                  // On the odd sampler, a short last line falls back to the previous line's value;
                  // the even branch has no such step.
                  String[] prevData = lines[ln - 1].split(delimiter);
                  if (prevData.length == 3) {
                    //the end of brewprint with odd number. use previous instead.
                    value = Float.valueOf(prevData[1]);
                    Log.d(TAG, "Previous column value instead");
                  }
                }
            }

          }

          // Rows are written in line order, so the array lists kept weights chronologically; a
          // reading equal to -1 is treated as no sample.
          if(value != -1) {
            timestamp += (1.0f / TIMES_PER_SECOND) * 2;
            csv += String.format(ROW, value);
            Log.d(TAG, "WEIGHT: " + timestamp + " @ " + value);
          }
          continue;
        }
      }

      // The finished plist text and the marker array go to the save step; an exception thrown
      // there propagates and stops the remaining recipes.
      csv += FOOTER;
      toParseServer(recipe, skips, csv);
    }
  }

  /**
   * Reads an app-private file whole in 256-byte chunks, decoding each chunk with the platform
   * charset. A failure to open returns "", and read or close errors keep whatever was read so far.
   */
  private String readBrewPrintData(String brewprintFileName) {
    String ret = "";

    FileInputStream inputStream;
    try {
      inputStream = context.openFileInput(brewprintFileName);
    } catch (Exception e) {
      Log.i(TAG, "Open brew-print file error");
      return "";
    }

    try {
      byte[] inputBuffer = new byte[256];
      try {
        int count;
        while ((count = inputStream.read(inputBuffer)) != -1) {
          ret += new String(inputBuffer, 0, count);
        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        inputStream.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return ret;
  }

  /**
   * Keeps a recipe only when its brewprint file name is non-empty and DBMigrateEntityDBHelper has
   * no history entry for it. saveBrewprintSugar adds that entry, so a migrated recipe is not
   * picked up again.
   */
  private void getPourOverRecipes() {
    if(recipes == null) {
      recipes = new ArrayList<RecipeInfo>();
    } else {
      recipes.clear();
    }

    List<RecipeInfo> list = recipeInfoDAO.get_all_recipes();

    for(RecipeInfo recipe:list) {
      String path = recipe.brewprint_data;
      if(!path.isEmpty() && DBMigrateEntityDBHelper.getDBMigrationHistory(path) == null) {
        recipes.add(recipe);
      } else {
        Log.i(TAG, "Already processed...");
      }

    }

    Log.d(TAG, "Number of found recipes...");
  }

  /**
   * Builds and saves one brewprint from the plist weight text, the recipe and the marker array;
   * weights and flow rate are converted from the recipe's unit to storage units.
   */
  private void saveBrewprintSugar(byte[] brewprint_csv_weight_content, RecipeInfo recipe, JSONArray skipArray){
    Log.d(TAG,"Converting recipe to brewprint...");
    Log.d(TAG,recipe.coffeeBeanName);

    String brewprint_uuid = UUID.randomUUID().toString();

    // The parsed weights feed the flow rate and the final water weight; the raw text itself is
    // written unchanged below.
    ArrayList<Double> csv_weight_data = DirtyBrewprintHandler.convert_weight_csv_to_weight_list(brewprint_csv_weight_content);

    //Calculate average flow rate
    double avgFlowRate = 0;
    // The differences telescope to last minus first, divided by the count. For [0, 2, 5, 9] that
    // is 9 / 4 = 2.25. With two or fewer samples avgFlowRate stays 0.
    if(csv_weight_data.size() > 2)
    {
      for(int i=1;i!=csv_weight_data.size();i++)
      {
        avgFlowRate = avgFlowRate + ((csv_weight_data.get(i) - csv_weight_data.get(i-1)));
      }
      avgFlowRate = (avgFlowRate)/csv_weight_data.size();
    }

    //The last positive weight is the water weight
    double max_weight=0;

    // Scans backwards for the last positive weight; index 0 is never checked, so [0, 5, 12, 0]
    // gives 12 and all-zero data gives 0.
    for (int i=csv_weight_data.size()-1;i>0;i--)
    {
      if(csv_weight_data.get(i)>0)
      {
        max_weight = csv_weight_data.get(i);
        break;
      }
    }

    DirtyBrewprintHandler brewprintHandler = new DirtyBrewprintHandler();
    // The raw plist text goes to a file named after the new UUID plus "_weightCSV", while
    // fileweightcsv keeps the recipe's original brewprint file name.
    brewprintHandler.writeWeightFileCSVRaw(brewprint_uuid + "_weightCSV", context, brewprint_csv_weight_content);

    //Formulate a new brewprint entity
    BrewprintEntity brewprintEntity = new BrewprintEntity();

    brewprintEntity.fileweightcsv = recipe.brewprint_data;
    //save in storage units
    brewprintEntity.avgflowrate = CurrentUnitHelper.convert_old_to_storage_weight_value(avgFlowRate, recipe.unit);

    //check if the bean has been created in the bean stash
    BeanStashEntity beanstash = BeanStashEntityDBHelper.getBeanstashEntityByBeanName(recipe.coffeeBeanName);
    // Bean stashes are matched by bean name; a missing one is created with rate 1, then saved and
    // logged before the brewprint refers to its uuid.
    if(beanstash == null)
    {
      //if not, create it
      beanstash = BeanStashEntity.getEmptyReady4SaveBeanStash(context);
      beanstash.uuid = UUID.randomUUID().toString();
      beanstash.beanname = recipe.coffeeBeanName;
      beanstash.rate = 1;

      beanstash.save();
      BeanStashEntityDBHelper.generateBeanstashLog(beanstash).save();
    }

    brewprintEntity.beanmame = recipe.coffeeBeanName;
    brewprintEntity.beanstashuuid = beanstash.uuid;
    brewprintEntity.beanweight =
            CurrentUnitHelper.convert_old_to_storage_weight_value(Float.valueOf(recipe.bean_weight), recipe.unit);
    brewprintEntity.ifdelete = false;
    brewprintEntity.graphphoto = "";
    brewprintEntity.grind = Float.valueOf(recipe.grind);
    brewprintEntity.lastlocalupdated = new Date();
    brewprintEntity.method = "V60";
    brewprintEntity.note = recipe.notes;
    brewprintEntity.operation = "CREATE";

    //photo and small photo
    File photo = new File(Environment.getExternalStorageDirectory()+recipe.pic_path+".jpg");
    File smallphoto = new File(Environment.getExternalStorageDirectory()+recipe.pic_path+"icon.jpg");

    // Photo paths are stored only when the file exists under external storage; otherwise the field
    // is the empty string.
    if(photo.exists())
      brewprintEntity.photo = Environment.getExternalStorageDirectory()+recipe.pic_path+".jpg";
    else
      brewprintEntity.photo = "";

    if(smallphoto.exists())
      brewprintEntity.smallphoto = Environment.getExternalStorageDirectory()+recipe.pic_path+"icon.jpg";
    else
      brewprintEntity.smallphoto = "";

    // A rating of 0 is stored as 1.
    if(recipe.rating==0)
      brewprintEntity.rating = 1;
    else
      brewprintEntity.rating = recipe.rating;


    String ratios = recipe.bean_water_ratio;
    String[] parts = ratios.split(":");

    // A ratio written "1:15" gives 15 / 1 = 15; the string must contain a colon with numbers on
    // both sides.
    brewprintEntity.ratio = Float.valueOf(parts[1])/Float.valueOf(parts[0]);
    ApplicationUtils.logcat(TAG,"skip="+skipArray.toString());
    brewprintEntity.skip = skipArray.toString();
    ApplicationUtils.logcat(TAG,"brewprint entity skip="+brewprintEntity.skip);
    brewprintEntity.starttime = new Date();

    brewprintEntity.temp = CurrentUnitHelper.get_current_temp_to_storage(recipe.temperature_unit,recipe.temperature);
    brewprintEntity.totaltime = recipe.total_time;
    brewprintEntity.userid = GlobalSettings.getAccount(context).first;
    brewprintEntity.uuid = brewprint_uuid;
    brewprintEntity.waterweight = CurrentUnitHelper.convert_old_to_storage_weight_value(max_weight, recipe.unit);

    SimpleDateFormat simpledateformat = new SimpleDateFormat();
    simpledateformat.applyPattern("yyyy-MM-dd");
    try {
      // Every migrated brewprint gets the same fixed share time; if parsing fails, the field stays
      // unset.
      brewprintEntity.sharetime = simpledateformat.parse("2011-1-1");
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // The history entry is added only after the brewprint is saved, so a recipe whose conversion
    // throws earlier stays pending for the next check().
    brewprintEntity.save();
    DBMigrateEntityDBHelper.addDBMigrationHistory(recipe.brewprint_data);
    //finally save the log

    BrewprintEntityDBHelper.generateLog(brewprintEntity).save();


    Log.i(TAG,"Convert success!");
  }

  /**
   * Encodes the plist text with the platform charset and saves it locally through
   * saveBrewprintSugar; no network call is made here.
   */
  private void toParseServer(RecipeInfo recipe, JSONArray skipArray, String csv) {
    //Save the data in the sugar database
    saveBrewprintSugar(csv.getBytes(), recipe, skipArray);
  }

  /**
   * Returns null when the text does not match the "yyyy-MM-dd HH:mm:ss" pattern.
   */
  private Date getDate(String dateTime) {
    SimpleDateFormat toFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    Date date = null;
    try {
      date = toFormat.parse(dateTime);
      Log.d(TAG, "Date: " + date.getTime() + ", " + date.toString());

    } catch (ParseException e) {
      e.printStackTrace();
    }

    return date;
  }

  private void initHistoryWriter() {
    try {
      // Append mode creates the file if it is absent; on failure writer stays null.
      writer = context.openFileOutput(FILENAME_HISTORY, Context.MODE_APPEND);
    } catch (Exception e) {
      Log.i(TAG, "Open file error");
    }
  }

  private void initHistoryReader() {
    try {
      reader = context.openFileInput(FILENAME_HISTORY);
    } catch (Exception e) {
      Log.i(TAG, "Open file error");
    }
  }

  private void closeHistoryWriter() {
    try {
      if (writer != null) {
        writer.close();
        writer = null;
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * A null reader makes close throw, and the catch absorbs it.
   */
  private void closeHistoryReader() {
    try {
      reader.close();
      reader = null;

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Opens the writer on first use. Null data writes zero bytes, which only makes sure the file
   * exists. Any other data gets "," plus the current epoch milliseconds and a line separator
   * appended. If the writer could not be opened, the write throws and is swallowed.
   */
  private void writeHistory(String data) {
    if (writer == null)
      initHistoryWriter();

    try {
      if (data == null) {
        byte[] fresh = "".getBytes();
        writer.write(fresh);
      }
      else {
        data += ("," + String.valueOf(new Date().getTime())) + newLineSym;

        Log.d(TAG, data);
        writer.write(data.getBytes());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the history file in 512-byte chunks and trims each one, so whitespace at chunk edges is
   * lost while separators inside a chunk remain. The reader is then closed, so each call starts
   * from the beginning of the file; a file that cannot be opened yields "".
   */
  private String readHistory() {
    if (reader == null)
      initHistoryReader();

    try {
      byte[] inputBuffer = new byte[512];
      String history = "";

      try {
        int count;
        while ((count = reader.read(inputBuffer)) != -1) {
          history += new String(inputBuffer, 0, count).trim();
        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        // If reading reports the file missing, an empty write creates it and the writer is closed
        // again.
        writeHistory(null);
        closeHistoryWriter();
      } catch (IOException e1) {
        e1.printStackTrace();
      }

      closeHistoryReader();
      return history;

    } catch (Exception e) {
      e.printStackTrace();
    }

    return "";
  }

}
