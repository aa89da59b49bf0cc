/*
 * Shows one stored brewprint, looked up by the id passed in the launching intent: its bean,
 * weights, ratio, grind, temperature, time, rating, note, privacy switch, a brew graph fragment
 * and an optional photo. The screen opens read-only. Edit turns the fields on. Done waits until
 * isReplayDone is set, either by a ReplayDoneEvent from EventBus or by a failed load, then renders
 * a share image and writes the fields back to the entity. The photo flow goes from a chooser
 * dialog to the camera or the gallery, then into tmpFile, then to the crop activity. After that a
 * thumbnail is made, the entity is saved and the layout switches to the small graph. Share renders
 * the container or the graph into a JPEG and sends it through a FileProvider URI. store_pic_name,
 * if_take_picture, isEditable and isReplayDone are the shared state that ties these steps
 * together.
 */
package com.priveza.acaiacoffee.newbrewprint;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.priveza.acaiacoffee.dataadapter.ImageAdapter;
import com.priveza.acaiacoffee.datasync.CreateBrewprintEvent;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.misc.ConvertedBrewprintData;
import com.priveza.acaiacoffee.misc.CurrentUnitHelper;
import com.priveza.acaiacoffee.misc.DateDatHelper;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.acaiacoffee.misc.TextViewDoubleHelper;
import com.priveza.acaiacoffee.misc.ThumbnailHelper;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.BeanSetting;
import com.priveza.coffeescale.brewingtool.BrewingToolFileHelper;
import com.priveza.coffeescale.brewingtool.PictureHelper;
import com.priveza.coffeescale.events.GetBeanNameEvent;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;
import com.priveza.coffeescale.utils.InputUtils;
import com.priveza.newrecipe.ReloadBrewingPrintEvent;
import com.priveza.utility.GlobalSettings;
import com.priveza.utils.DialogHelper;
import com.priveza.utils.PermissionUtil;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class RecipeContentActivityNew extends FragmentActivity {
    String TAG = "RecipeContentActivityNew";
    private BrewprintEntity brewprintEntity;
    private EditText beanWaterRatio, grind, note,temp;
    private TextView beanName, beanWeight, waterWeight, tempUnit, actual_water_weight,
            bWeightUnit, wWaterUnit, totalTime,targetText;
    private ImageView type;
    private RatingBar rating;
    /**
     * Replaced in init_views by the current unit string; "g" shows weights with one decimal, any
     * other unit with three.
     */
    private String strUnit = "g";
    /**
     * bWeight is parsed back from the displayed bean weight. wWeight is recomputed on each ratio
     * edit. chooseRatio falls back to 15 when the ratio field is empty.
     */
    private float bWeight = 0, wWeight = 0,chooseRatio = 1;
    private ImageView picture, logo;
    private RelativeLayout graph,container, graph_container;
    private FrameLayout brewprintFragmentLayout,brewprint_fragment_container, brewprint_fragment_container_small;
    /**
     * Whole seconds, shown as minutes and seconds, e.g. 135 splits into 2 and 15.
     */
    private int total_time = 0;
    private BrewingToolFileHelper fileHelper;
    private ConvertedBrewprintData convertedBrewprintData;
    /**
     * Last positive sample of the recorded weight list, handed to each graph fragment.
     */
    private double waterWeightVal;
    /**
     * Also set true when there is no graph to replay, and reset to false in loadImage; the Done
     * action does nothing while it is false.
     */
    private boolean isReplayDone = false; //Wait for the replay view load done
    /**
     * Drives which menu items show and whether back or home asks before leaving.
     */
    private boolean isEditable = false;
    /**
     * Built once in init_views from the entity's photo path; disableLayout checks whether it
     * exists.
     */
    private File photoFile;
    /**
     * Base name for every share image this screen writes. It is set once in onCreate, so repeated
     * saves and shares reuse the same file names.
     */
    private String store_pic_name = "";
    private SettingPreference setting;
    /**
     * True after a crop returns a path, false when it returns none; check_if_take_pic uses it to
     * choose a full-container snapshot over a graph-only one.
     */
    public boolean if_take_picture = false;
    /**
     * Target water weight, beanweight times ratio.
     */
    private Double targetWeightVal;
    private boolean if_allow_fragment_change = false;
    /**
     * Square of a seventh of the screen width with 35-pixel top and left margins, applied to
     * picButton before a photo share.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private Bitmap bmp;
    private ImageView picButton;
    private RelativeLayout rl_camera;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private EventBus bus = EventBus.getDefault();
    private Switch switcher;
    String key;
    // Camera permission request
    private final int PERMISSIONS_REQUEST_CAMERA = 10;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 75; // 0x4B;

    /**
     * Extra key under which the launching intent passes the entity's long id.
     */
    public static final String brewprint_entity_id = "brewpint_entity_id";

    public static final int CAMERA = 0;
    public static final int ALBUM = 1;
    private Dialog photoDialog;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    static final int TAKE_PHOTO = 1, PICK_PHOTO = 2, CROP_PHOTO = 3, SHARE_PHOTO = 4;
    /**
     * Target file for both the camera output and the gallery copy, created before each pick by
     * createTempFile.
     */
    private File tmpFile;
    private String path;
    /**
     * Refreshed each time the photo dialog opens, so each photo session gets a new temp file name,
     * while store_pic_name keeps the stamp from onCreate.
     */
    private String timeStamp;
    private int screenWidth;

    /** on create method */
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_recipe_content);
        // Keeps the display on while this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // name
        timeStamp = ApplicationUtils.getTimeStamp();
        store_pic_name = timeStamp;
        // Screen width
        screenWidth = ApplicationUtils.getScreenWidth(this);
        // Setting
        setting = new SettingPreference(this);
        if (GlobalSettings.check_if_logged_in(getApplicationContext())) {
            MainActivity.mCurrentFragment = MainActivity.PROFILE_BREWPRINT_FRAGMENT;
        }

        // Get data from Activity
        Bundle bundle = getIntent().getExtras();
        // getExtras() must be non-null here. A missing key yields 0.
        long id = bundle.getLong(brewprint_entity_id);
        brewprintEntity = BrewprintEntity.findById(BrewprintEntity.class, id);
        // With no entity, a reload event lets list screens refresh, and the return keeps
        // init_views from reading a null entity.
        if (brewprintEntity == null) {
            EventBus.getDefault().post(new ReloadBrewingPrintEvent());
            Toast.makeText(this, "Recipe is not found...", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        //initialze views
        init_views();
        setupActionBar();
        bus.register(this);
    }

    /**
     * Height is width*360/620 in integer math, e.g. width 1080 gives 388800/620 = 627. Both
     * containers get the same height, so moving the fragment between them doesn't shift the
     * layout.
     */
    private void resizeBrewprintNoPic() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = width * 360 / 620; // chart view layout
                                        // width:height=360:620
        brewprint_fragment_container.getLayoutParams().height = height;
        brewprint_fragment_container.requestLayout();
        // The small version,insert dummy
        brewprint_fragment_container_small.getLayoutParams().height = height;
        brewprint_fragment_container_small.requestLayout();
    }

    /**
     * Photo layout: the graph is a third of the width, e.g. 1080 gives 360.
     */
    private void resizeBrewprintPic() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = width / 3;
        brewprint_fragment_container.getLayoutParams().height = height;
        brewprint_fragment_container.requestLayout();
        // The small version,insert dummy
        brewprint_fragment_container_small.getLayoutParams().height = height;
        brewprint_fragment_container_small.requestLayout();
    }

    /**
     * EventBus calls this for each ReplayDoneEvent posted while the activity is registered; it
     * unblocks the Done action.
     */
    public void onEvent(ReplayDoneEvent event) {
        Log.i(TAG, "Replay done!");
        isReplayDone = true;
    }

    private void saveGraphPhoto() {
        if (isReplayDone == true) {
            if (if_take_picture == true) {
                picButton.setVisibility(View.GONE);
                logo.setVisibility(View.VISIBLE);
                container.setDrawingCacheEnabled(true);
                container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                PictureHelper.saveShareImage(this, container.getDrawingCache(), store_pic_name);
                container.setDrawingCacheEnabled(false);
                // create graph call
                File graphFile = PictureHelper.createImageFile(this,
                        PictureHelper.getShareName(store_pic_name), ".jpg");
                // change the pointer inside the json pack
                brewprintEntity.graphphoto = graphFile.getAbsolutePath();
                brewprintEntity.save();
            } else {
                graph_container.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                graph_container.setDrawingCacheEnabled(true);
                graph_container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                PictureHelper.saveShareGraph(this, graph_container.getDrawingCache(), store_pic_name);
                graph_container.setDrawingCacheEnabled(false);

                // create graph call
                // pointer to the small graph photo
                File graphFile = PictureHelper.createImageFile(this,
                        PictureHelper.getShareGraphName(store_pic_name), ".jpg");
                // change the pointer inside the json pack
                brewprintEntity.graphphoto = graphFile.getAbsolutePath();
                brewprintEntity.save();
            }
        }
    }

    /** init views */
    private void init_views() {
        brewprint_fragment_container = (FrameLayout) findViewById(R.id.brewprint_fragment_container);
        brewprint_fragment_container_small = (FrameLayout) findViewById(R.id.brewprint_fragment_container_small);
        graph_container = (RelativeLayout) findViewById(R.id.recipe_graph_container);
        // Sized before any graph fragment is attached; initPicture or loadImage switch to the
        // photo sizes.
        resizeBrewprintNoPic();

        type = (ImageView) findViewById(R.id.brewing_print_review_type_icon);
        // The icon at index j pairs with the j-th method name, so the string array and the icon
        // array must stay in the same order. The WOODNECT check sits inside the loop, so it runs
        // only when the array is non-empty. An unmatched method keeps the layout's default image.
        for (int j = 0; j < getResources().getStringArray(R.array._brewing_tool_method).length; j++) {
            if (brewprintEntity.method
                    .equals(getResources().getStringArray(R.array._brewing_tool_method)[j])) {
                type.setImageResource(BrewingToolConstants.BrewingToolBlackIconArry[j]);
                break;
            } else if (brewprintEntity.method.equals(BrewingToolConstants.WOODNECT)) {
                type.setImageResource(R.drawable.icon_black_woodneck);
                break;
            }
        }

        actual_water_weight = (TextView) findViewById(R.id.brewing_print_review_actual_water);
        beanName = (TextView) findViewById(R.id.brewing_print_review_bean_name);
        // handle abnormal case: names without the "_" prefix are shown as they are
        if (!brewprintEntity.beanmame.startsWith("_")) {
            beanName.setText(brewprintEntity.beanmame);
        } else {
            beanName
                    .setText(ApplicationUtils.getOriginStr(this, 4, brewprintEntity.beanmame));
        }
        // Bean selection happens in BeanSetting. onEvent(GetBeanNameEvent) below updates this
        // label when such an event is posted, and saveBrewprint later stores the label text.
        beanName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RecipeContentActivityNew.this, BeanSetting.class);
                startActivity(intent);
            }
        });
        beanWeight = (TextView) findViewById(R.id.brewing_tool_share_beanweight);
        bWeightUnit = (TextView) findViewById(R.id.recipe_content_beanunit);
        waterWeight = (TextView) findViewById(R.id.brewing_tool_water_weight);
        wWaterUnit = (TextView) findViewById(R.id.recipe_content_waterunit);
        strUnit = CurrentUnitHelper.get_current_metric_string(getApplicationContext());
        bWeightUnit.setText(strUnit);
        wWaterUnit.setText(strUnit);
        // The water figure is the target, bean weight times ratio, not the water actually poured,
        // which is shown separately below. For example, 15 g at ratio 16 gives 240.0.
        double displayBean = CurrentUnitHelper.get_weight_value_from_storage(brewprintEntity.beanweight,
                getApplicationContext());
        double displayWater = CurrentUnitHelper.get_weight_value_from_storage(brewprintEntity.beanweight
                        * brewprintEntity.ratio,
                getApplicationContext());
        if (strUnit.equals("g")) {
            beanWeight.setText(String.format(Locale.US, "%.1f", displayBean));
            waterWeight.setText(String.format(Locale.US, "%.1f", displayWater));
        } else {
            beanWeight.setText(String.format(Locale.US, "%.3f", displayBean));
            waterWeight.setText(String.format(Locale.US, "%.3f", displayWater));
        }
        // Parsed from the formatted text, so ratio edits multiply the displayed, rounded bean
        // value. Locale.US keeps the decimal point parseable. If parsing fails, bWeight stays 0
        // and every ratio edit shows 0.
        try {
            bWeight = Float.parseFloat(beanWeight.getText().toString());
        } catch (Exception e) {
        }
        actual_water_weight.setText(CurrentUnitHelper.get_current_value_to_string(brewprintEntity.waterweight,
                getApplicationContext()) +
                CurrentUnitHelper.get_current_metric_string(getApplicationContext()));

        beanWaterRatio = (EditText) findViewById(R.id.brewing_print_review_beanwater_ratio);
        // The text is set before the watcher is attached, so the initial fill does not recompute
        // the water weight.
        beanWaterRatio.setText(CurrentUnitHelper.format_ratio(brewprintEntity.ratio));
        beanWaterRatio.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s.length() > 0) {
                        chooseRatio = Float.valueOf(beanWaterRatio.getText().toString().replace(",", "."));
                    } else {
                        chooseRatio = 15.0f;
                    }
                    wWeight = bWeight * chooseRatio;
                    if (strUnit.equals("g")) {
                        waterWeight.setText(String.format(Locale.US, "%.1f", wWeight));
                    } else {
                        waterWeight.setText(String.format(Locale.US, "%.3f", wWeight));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        grind = (EditText) findViewById(R.id.brewing_print_review_grind);
        grind.setText(CurrentUnitHelper.format_grind(brewprintEntity.grind));
        totalTime = (TextView) findViewById(R.id.brewing_print_review_total_time);
        total_time = brewprintEntity.totaltime;
        // Minutes from integer division and seconds from the remainder.
        totalTime.setText(InputUtils.timeFormat(total_time / 60) + ":"
                + InputUtils.timeFormat(total_time % 60));

        // For C/F
        temp = (EditText) findViewById(R.id.brewing_print_review_temp);
        tempUnit = (TextView) findViewById(R.id.recipe_content_temp);
        // The stored value is shown as is for "C" and converted for "F", so storage is in Celsius.
        // Any other setting leaves the field empty.
        tempUnit.setText(setting.getTemperature()); // "C"/"F"

        String temp_for_disp = "";
        if (setting.getTemperature().equals("C")) {
            temp_for_disp = String.format(Locale.US, "%.1f", brewprintEntity.temp);
            temp.setText(temp_for_disp);
        } else if (setting.getTemperature().equals("F")) {
            temp_for_disp = String
                    .format(Locale.US, "%.1f", InputUtils.transferFarVal(brewprintEntity.temp));
            temp.setText(temp_for_disp);
        }

        temp.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty or non-numeric input becomes "0". A number goes through checkTemperature.
                // Returning false leaves the default Done handling to the IME.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    try {
                        if (temp.getText().toString().equals("")) {
                            temp.setText("0");
                        }
                        else {
                            if (InputUtils.isFloat(temp.getText().toString())) {
                                checkTemperature(Float.parseFloat(temp.getText().toString()));
                            } else {
                                temp.setText("0");
                            }
                        }
                    } catch (Exception e) {
                        temp.setText("0");
                    }
                }
                return false;
            }
        });
        // Clearing the field immediately calls checkTemperature(0), which refills it. The refill
        // is non-empty, so this watcher does not call itself again.
        temp.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (temp.getText().toString().equals("")) {
                    checkTemperature(0);
                }
            }
        });

        // below is the privacy_switcher_logic
        switcher = (Switch) findViewById(R.id.brewprint_share_privacy_switch);
        // A sharetime equal to 2011-1-1 means private. For a private brewprint to reload
        // unchecked, the date saveBrewprint writes must equal this parsed value exactly. A parse
        // failure leaves the switch at its layout default.
        SimpleDateFormat date = new SimpleDateFormat();
        date.applyPattern("yyyy-MM-dd");
        try {
            if (brewprintEntity.sharetime.compareTo(date.parse("2011-1-1")) == 0) {
                switcher.setChecked(false);
            } else {
                switcher.setChecked(true);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        rating = (RatingBar) findViewById(R.id.brewing_print_review_rating_bar);
        rating.setRating(brewprintEntity.rating);

        note = (EditText) findViewById(R.id.brewing_print_review_edit_note);
        note.setText(brewprintEntity.note);

        picture = (ImageView) findViewById(R.id.recipe_content_pic);
        logo = (ImageView) findViewById(R.id.recipe_content_logo);
        picButton = (ImageView) findViewById(R.id.recipe_content_button);
        // The add-photo button takes clicks only after enableLayout turns it on.
        picButton.setClickable(false);

        targetText = (TextView) findViewById(R.id.brewprint_target_text);
        targetText.setText(getResources().getString(R.string.string_target) +
                CurrentUnitHelper.get_current_value_to_string(brewprintEntity.beanweight
                        * brewprintEntity.ratio,
                        getApplicationContext()) +
                CurrentUnitHelper.get_current_metric_string(getApplicationContext()));

        // Same view as graph_container; shareRecipeInfo uses this reference.
        graph = (RelativeLayout) findViewById(R.id.recipe_graph_container); // brewprint graph
        container = (RelativeLayout) findViewById(R.id.recipe_content_container_up); // this is the
                                                                                     // top view
                                                                                     // (picture &
                                                                                     // textlayer)

        picButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoResourceDialog();
            }
        });

        // An empty photo path gives a File that does not exist, so disableLayout hides the photo
        // button.
        path = brewprintEntity.photo;
        photoFile = new File(path);
        // E.g. width 1080 gives a 154-pixel square.
        layoutParams = new RelativeLayout.LayoutParams(screenWidth / 7, screenWidth / 7);
        layoutParams.setMargins(35, 35, 0, 0);

        // Begin to convert json file
        try {
            // Any failure reading the recorded data is swallowed. The screen still opens without a
            // graph, and disableLayout runs either way. With no graph there is no replay to wait
            // for, so Done is not held back.
            convert_and_draw();
        } catch (Exception e) {
            e.printStackTrace();
            isReplayDone = true;
        }
        // Runs last so the screen always starts read-only, whether or not the graph loaded.
        disableLayout();
    }

    /** convert and crop graph */
    private void convert_and_draw() throws JSONException, IOException {
        fileHelper = new BrewingToolFileHelper(this);
        // Two formats: local files are read as text and converted by DirtyBrewprintHandler; remote
        // ones are read as raw bytes and paired with the entity's skip JSON.
        if (!DetailHelper.if_remote_weightcsv(brewprintEntity.fileweightcsv)) {
            fileHelper.init_file_read(brewprintEntity.fileweightcsv);
            convertedBrewprintData = DirtyBrewprintHandler.convertToWeightXml(fileHelper
                    .readText());
        } else {
            fileHelper.init_file_read(brewprintEntity.fileweightcsv);
            convertedBrewprintData = new ConvertedBrewprintData(new String(fileHelper.readData()),
                    new JSONArray(brewprintEntity.skip));
        }
        // Called after either branch, before the result is checked.
        fileHelper.finish_reading_data();
        // A null result means no graph. initPicture is skipped too, so the photo button is not
        // made visible here.
        if (convertedBrewprintData == null) {
            isReplayDone = true; // no graph to replay
            return; // the data can't be found
        } else {
            /* BrewprintFragment */
            waterWeightVal = 0d;
            ArrayList<Double> tmp_list_to_find_max = new ArrayList<Double>();
            try {
                tmp_list_to_find_max = DirtyBrewprintHandler
                        .convert_weight_csv_to_weight_list(convertedBrewprintData.rawFileWeight
                                .getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Scans from the end down to index 1 for the last positive weight, so index 0 is never
            // examined. For [0, 3.2, 120.5, 240.1, 0] the result is 240.1. With no positive sample
            // the value stays 0.
            for (int k = tmp_list_to_find_max.size() - 1; k > 0; k--) {
                if (tmp_list_to_find_max.get(k) > 0) {
                    waterWeightVal = tmp_list_to_find_max.get(k);
                    break;
                }
            }

            targetWeightVal = 0d;
            try {
                // E.g. 15 g at ratio 16 gives 240.
                targetWeightVal = brewprintEntity.beanweight * brewprintEntity.ratio;
            } catch (Exception e) {
            }
            // Without a photo the full-size graph goes in the large container. With a photo,
            // initPicture puts it in the small one. commitAllowingStateLoss keeps a commit made
            // after the state was saved from throwing.
            if (brewprintEntity.photo.equals("")) {
                BrewprintFragmentNew brewprintFragmentNew = new BrewprintFragmentNew(convertedBrewprintData,
                        waterWeightVal, targetWeightVal);
                this.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.brewprint_fragment_container, brewprintFragmentNew)
                        .commitAllowingStateLoss();
            }
            initPicture();
        }
    } // end-- convert_and_draw()

    /**
     * Called only after the recorded data converted. With a photo, it hides the large graph and
     * shows the small graph, the logo and the picture; otherwise it only shows the photo button.
     */
    public void initPicture() {
        ApplicationUtils.logcat(TAG, "initPicture() " + brewprintEntity.photo);
        if (!brewprintEntity.photo.equals("")) {
            // resize the fragment containers for the photo layout
            resizeBrewprintPic();
            brewprint_fragment_container.setVisibility(View.GONE);
            logo.setVisibility(View.VISIBLE);
            // small brewprint fragment
            BrewprintFragmentNew brewprintFragmentNew = new BrewprintFragmentNew(convertedBrewprintData,
                    waterWeightVal, targetWeightVal);
            this.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.brewprint_fragment_container_small, brewprintFragmentNew)
                    .commitAllowingStateLoss();
            brewprint_fragment_container_small.setVisibility(View.VISIBLE);
            ImageAdapter.displayBrewprintPhotoImageIntoImageviewNoPreview(getApplicationContext(),
                    brewprintEntity.photo, picture);
            picture.setVisibility(View.VISIBLE);
        } else {
            picButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three cases, checked in order. First, a photo with no graph image yet: the whole container
     * is captured. Second, a photo cropped in this session: the container is captured again.
     * Third, no graph image yet: only the graph is captured, on a grey background. If a graph
     * image already exists and no new photo was taken, nothing is written.
     */
    private void check_if_take_pic() {
        Log.i(TAG, "Checking photo");
        Log.i(TAG, "graph photo=" + brewprintEntity.graphphoto);
        Log.i(TAG, "photo=" + brewprintEntity.photo);
        // Drawing cache is turned on only for the capture and turned off right after.
        if (brewprintEntity.graphphoto.equals("") && !brewprintEntity.photo.equals("")) {
            Log.i(TAG, "from 1.2");
            picButton.setVisibility(View.GONE);
            logo.setVisibility(View.VISIBLE);
            container.setDrawingCacheEnabled(true);
            container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            long startTime = System.nanoTime();
            PictureHelper.saveShareImage(this, container.getDrawingCache(), store_pic_name);
            long elapsed = System.nanoTime() - startTime;
            // Elapsed nanoseconds divided by 1e9, logged in seconds.
            Log.i(TAG, "Graph Took: " + String.valueOf(elapsed / 1000000000.0));
            container.setDrawingCacheEnabled(false);
            // create graph call
            File graphFile = PictureHelper.createImageFile(this,
                    PictureHelper.getShareName(store_pic_name), ".jpg");
            // change the pointer inside the json pack
            brewprintEntity.graphphoto = graphFile.getAbsolutePath();
            brewprintEntity.save();
        } else if (if_take_picture == true) {
            picButton.setVisibility(View.GONE);
            logo.setVisibility(View.VISIBLE);
            // Invalidating first makes the capture include the newly loaded photo and logo.
            container.invalidate();
            container.setDrawingCacheEnabled(true);
            container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            PictureHelper.saveShareImage(this, container.getDrawingCache(), store_pic_name);
            container.setDrawingCacheEnabled(false);
            // create graph call
            File graphFile = PictureHelper.createImageFile(this,
                    PictureHelper.getShareName(store_pic_name), ".jpg");
            // change the pointer inside the json pack
            brewprintEntity.graphphoto = graphFile.getAbsolutePath();
            brewprintEntity.lastlocalupdated = new java.util.Date();
            brewprintEntity.save();
            Log.i(TAG, "Saved with new graph photo");
        }
        // take a small graph
        else if (brewprintEntity.graphphoto.equals("")) {
            graph_container.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
            graph_container.setDrawingCacheEnabled(true);
            graph_container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            PictureHelper.saveShareGraph(this, graph_container.getDrawingCache(),
                                         store_pic_name);
            graph_container.setDrawingCacheEnabled(false);

            // create graph call
            // pointer to the small graph photo
            File graphFile = PictureHelper.createImageFile(this,
                    PictureHelper.getShareGraphName(store_pic_name),
                    ".jpg");
            // change the pointer inside the json pack
            brewprintEntity.graphphoto = graphFile.getAbsolutePath();
            brewprintEntity.lastlocalupdated = new java.util.Date();
            brewprintEntity.save();
            Log.i(TAG, "Saved withithout pic");
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch changes the mode or saves; invalidateOptionsMenu below then rebuilds the
        // menu through onCreateOptionsMenu to match isEditable.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isEditable) {
                    showQuitDialog();
                } else {
                    super.onBackPressed();
                }
                break;
            case R.id.recipe_content_action_edit:
                isEditable = true;
                enableLayout();
                break;
            case R.id.recipe_content_action_done:
                // Please wait until replay view done...
                if (isReplayDone) {
                    // The logo must be visible before the capture inside saveRecipeInfo.
                    setLogo();
                    isEditable = false;
                    // The thread waits 200 ms off the UI thread, so a layout pass shows the logo.
                    // Then hiding the controls and the save run on the UI thread, in that order.
                    Thread run_this_thread = new Thread() {
                        public void run() {
                            // sleep for 200 ms to ensure the logo appears
                            try { Thread.sleep(200); } catch (Exception e) {}
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // set the logo
                                    disableLayout();
                                    setLogo();
                                    saveRecipeInfo();
                                }
                            });
                        }
                    };
                    run_this_thread.start();
                }
                break;
            case R.id.recipe_content_action_share:
                // The capture runs before sharing so the graph image exists for shareRecipeInfo to
                // reuse.
                check_if_take_pic();
                shareRecipeInfo();
                break;
            default:
                break;
        }
        invalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back asks before discarding, the same as the home button.
        if (isEditable) {
            showQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // if resume and take a photo
                if (if_allow_fragment_change == true) {
                    if_allow_fragment_change = false;
                    picture.setImageBitmap(bmp);
                    bmp = null;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so a failure while unregistering does not escape onDestroy.
        try {
            bus.unregister(this);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the platform action bar. The invalidate makes the first menu reflect isEditable.
     */
    private void setupActionBar() {
        getActionBar().setIcon(R.drawable.iconempty);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle(getResources().getString(R.string.string_brewing_print));
        invalidateOptionsMenu();
    }

    public void onEvent(GetBeanNameEvent event) {
        // Null names are ignored. Only the label changes here; the entity is written later by
        // saveBrewprint.
        if (event.name != null) {
            beanName.setText(event.name);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recipe_content, menu);
        // Edit mode shows only Done; view mode shows Edit and Share.
        if (isEditable) {
            menu.findItem(R.id.recipe_content_action_done).setVisible(true);
            menu.findItem(R.id.recipe_content_action_edit).setVisible(false);
            menu.findItem(R.id.recipe_content_action_share).setVisible(false);
        } else {
            menu.findItem(R.id.recipe_content_action_done).setVisible(false);
            menu.findItem(R.id.recipe_content_action_edit).setVisible(true);
            menu.findItem(R.id.recipe_content_action_share).setVisible(true);
        }
        return true;
    }

    /** show quit dialog */
    public void showQuitDialog() {
        AlertDialog.Builder ibuilder = new AlertDialog.Builder(this);
        ibuilder.setTitle(ApplicationUtils.getResStr(this, R.string._DiscardBrewingPrint));
        ibuilder.setMessage(ApplicationUtils.getResStr(this, R.string.msg_unsaved));
        ibuilder.setPositiveButton(ApplicationUtils.getResStr(this, R.string.string_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        ibuilder.setNegativeButton(ApplicationUtils.getResStr(this, R.string.string_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });
        ibuilder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored, leaving the entity and tmpFile as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_PHOTO:
                    // Copies the picked content into tmpFile so the crop activity gets a file
                    // path. Any failure, including a null intent, is logged and no crop starts.
                    try {
                        InputStream inputStream = getContentResolver()
                                .openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        cropImage();
                    } catch (Exception e) {
                        Log.e(TAG, "Error while creating temp file", e);
                    }
                    break;
                case TAKE_PHOTO:
                    // The camera wrote straight into tmpFile through EXTRA_OUTPUT, so the returned
                    // intent is not read.
                    cropImage();
                    break;
                case CROP_PHOTO:
                    String croppedPath = data.getStringExtra(CropImage.IMAGE_PATH);

                    // A crop with no path clears the new-photo flag and leaves the view unchanged.
                    if (croppedPath == null) {
                        if_take_picture = false;
                        return;
                    } else {
                        // thumb nail for target

                        ThumbnailHelper.saveThumbNail(croppedPath, croppedPath.replace(".jpg", "_thumb.jpg"));
                        if_take_picture = true;
                        brewprintEntity.smallphoto = croppedPath.replace(".jpg", "_thumb.jpg");
                        brewprintEntity.photo = croppedPath;
                        // Saved at once, not when Done is pressed.
                        brewprintEntity.save();
                    }
                    loadImage(croppedPath);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] args, int[] result) {
        super.onRequestPermissionsResult(requestCode, args, result);
        // An empty result array shows the denial toast, whatever the request code.
        if (result.length > 0) {
            if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
                // Granting continues straight on to openCamera, which uses the dialog fields that
                // showPhotoResourceDialog set.
                if (result[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else if (PermissionUtil.isPermissionForeverDenied(this,
                        Manifest.permission.CAMERA)) {
                    DialogHelper.showRequestCameraPermissionDialog(this);
                } else {
                    Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadImage(String filePath) {
        brewprint_fragment_container.setVisibility(View.GONE);
        // The new small graph fragment replays again, so Done is blocked until it posts
        // ReplayDoneEvent.
        isReplayDone = false;
        // resize the fragment containers for the photo layout
        resizeBrewprintPic();
        // small brewprint fragment
        BrewprintFragmentNew brewprintFragmentNew = new BrewprintFragmentNew(convertedBrewprintData,
                waterWeightVal, targetWeightVal);
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.brewprint_fragment_container_small, brewprintFragmentNew)
                .commitAllowingStateLoss();
        brewprint_fragment_container_small.setVisibility(View.VISIBLE);

        picture.setVisibility(View.VISIBLE);
        File fileFromPath = new File(filePath);

        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
        Picasso.with(this).load(fileFromPath).config(Bitmap.Config.RGB_565).into(picture);
    }

    /**
     * Needs tmpFile from createTempFile; without it only an error is logged. The crop is fixed at
     * 1:1 and its result returns as CROP_PHOTO.
     */
    private void cropImage() {
        if (tmpFile != null) {
            Intent cropIntent = new Intent(this, CropImage.class);
            cropIntent.putExtra(CropImage.IMAGE_PATH, tmpFile.getPath());
            cropIntent.putExtra(CropImage.SCALE, false);
            cropIntent.putExtra(CropImage.ASPECT_X, 1);
            cropIntent.putExtra(CropImage.ASPECT_Y, 1);
            startActivityForResult(cropIntent, CROP_PHOTO);
        } else {
            Log.e(TAG, "Temp file is null");
        }
    }

    /**
     * Shows the logo in place of the button, so captures include the logo rather than the button.
     */
    private void setLogo() {
        logo.setVisibility(View.VISIBLE);
        picButton.setVisibility(View.GONE);
        picButton.setClickable(false);
    }

    private void setOffLogo() {
        logo.setVisibility(View.GONE);
    }

    /**
     * photoFile is fixed in init_views, so this check reflects the photo path at screen open.
     */
    private void disableLayout() {
        beanName.setClickable(false);
        beanWaterRatio.setEnabled(false);
        grind.setEnabled(false);
        temp.setEnabled(false);
        note.setEnabled(false);
        rating.setEnabled(false);
        switcher.setEnabled(false);
        // Set logo, If there is no picture.
        if (photoFile.exists() == false) {
            picButton.setVisibility(View.INVISIBLE);
        } else {
            setLogo();
        }
    }

    private void enableLayout() {
        beanName.setClickable(true);
        beanWaterRatio.setEnabled(true);
        grind.setEnabled(true);
        temp.setEnabled(true);
        note.setEnabled(true);
        rating.setEnabled(true);
        switcher.setEnabled(true);
        // The photo button is offered only when no photo is stored; the logo is hidden so the
        // button shows in its place.
        if (brewprintEntity.photo.equals("")) {
            picButton.setVisibility(View.VISIBLE);
            picButton.setClickable(true);
            setOffLogo();
        }
    }

    /**
     * The capture saves the entity with its graph path first, then saveBrewprint saves the edited
     * fields. The two events go out only after both saves.
     */
    private void saveRecipeInfo() {
        check_if_take_pic();
        saveBrewprint();
        if (switcher.isChecked()) {
            ApplicationUtils.toaster(this, R.string._ShareToFeed);
        } else {
            ApplicationUtils.toaster(this, R.string.saved_changes_successfully);
        }
        EventBus.getDefault().post(new ReloadBrewingPrintEvent());
        EventBus.getDefault().post(new CreateBrewprintEvent(brewprintEntity.getId()));
    }

    private void saveBrewprint() {
        // Stores the label text. For names with the "_" prefix, the label holds the converted
        // string shown in init_views, so that text is written back.
        brewprintEntity.beanmame = beanName.getText().toString();
        brewprintEntity.rating = (int) rating.getRating();
        brewprintEntity.note = note.getText().toString();
        // The editor and text watchers above keep the field from being empty. Unparseable
        // temperature text, such as a lone ".", keeps the previous stored value.
        try {
            brewprintEntity.temp = CurrentUnitHelper.get_current_temp_to_storage(getApplicationContext(),
                    Double.valueOf(temp.getText().toString()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        brewprintEntity.ratio = TextViewDoubleHelper.string_to_double_ratio(beanWaterRatio.getText().toString(), getApplicationContext());
        try {
            brewprintEntity.grind = Double.parseDouble(grind.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The unchecked case writes the dummy date that init_views reads as private.
        if (switcher.isChecked()) {
            brewprintEntity.sharetime = new Date();
        } else {
            brewprintEntity.sharetime = DateDatHelper.getDummyDate();
        }
        // Prevent sync now
        GlobalSettings.lock_db(getApplicationContext());
        brewprintEntity.lastlocalupdated = new java.util.Date();
        // Marks the row's operation field as an update.
        brewprintEntity.operation = "UPDATE";
        brewprintEntity.save();
        GlobalSettings.release_lock_db(getApplicationContext());
    }

    /**
     * Both branches share a JPEG through a content URI. The authority must match a FileProvider
     * declared as the package name plus ".fileprovider", and the read flag lets the receiving app
     * open it.
     */
    private void shareRecipeInfo() {
        Intent intent;
        File graphFile;
        if (brewprintEntity.photo.equals("")) {
            File readyFile = PictureHelper.createImageFile(this,
                    PictureHelper.getShareGraphName(store_pic_name), ".jpg");
            // A graph image already written under store_pic_name is reused. Otherwise the graph is
            // rendered, and its background is cleared after the capture.
            if (readyFile == null || !readyFile.exists()) {
                graph.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                graph.setDrawingCacheEnabled(true);
                graph.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                PictureHelper.saveShareGraph(this, graph.getDrawingCache(), store_pic_name);
                graph.setDrawingCacheEnabled(false);
                graph.setBackground(null);
                graphFile = PictureHelper.createImageFile(this,
                        PictureHelper.getShareGraphName(store_pic_name), ".jpg");
            } else {
                graphFile = readyFile;
            }
            intent = new Intent(Intent.ACTION_SEND);
            Uri uri = FileProvider.getUriForFile(this, getApplication().getPackageName()
                    + ".fileprovider", graphFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent,
                    getResources().getString(R.string._ShareImage)));
        } else {
            // With a photo, the container is always rendered again, with the logo drawn in
            // picButton's place at the size set by layoutParams.
            picButton.setImageDrawable(getResources().getDrawable(R.drawable.logo));
            picButton.setLayoutParams(layoutParams);
            container.setDrawingCacheEnabled(true);
            container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            PictureHelper.saveShareImage(this, container.getDrawingCache(), store_pic_name);
            container.setDrawingCacheEnabled(false);
            intent = new Intent(Intent.ACTION_SEND);
            File file = PictureHelper.createImageFile(this,
                    PictureHelper.getShareName(store_pic_name), ".jpg");
            Uri uri = FileProvider.getUriForFile(this, getApplication().getPackageName()
                    + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent,
                    getResources().getString(R.string._ShareImage)));
        }
    }

    /**
     * A value outside the range for the shown unit is replaced by that unit's fixed default and a
     * toast is shown. A valid value is written back, e.g. 93 becomes "93.0". The new text is
     * non-empty, so the temperature watcher does not call this again.
     */
    public void checkTemperature(float newTemp) {
        if (!InputUtils.isTempValid(newTemp, tempUnit.getText().toString())) {
            ApplicationUtils.toaster(getApplicationContext(),
                    getResources().getString(R.string.invalid_temprature));
            if(tempUnit.getText().toString().equals("F")){
                temp.setText("211.97");
            } else if(tempUnit.getText().toString().equals("C")){
                temp.setText("100.0");
            }
        } else {
            temp.setText(String.valueOf(newTemp));
        }
    }

    public void showPhotoResourceDialog() {

        // A new stamp per dialog gives each temp photo file its own name.
        timeStamp = ApplicationUtils.getTimeStamp();

        photoDialog = new Dialog(this);
        photoDialog.setTitle(ApplicationUtils.getResStr(this, R.string.choose_photo_resource));
        photoDialog.setContentView(R.layout.alert_photo_resource);
        ImageView icon_choose_camera, icon_choose_album;
        RelativeLayout rl_album;

        icon_choose_album = (ImageView) photoDialog.findViewById(R.id.icon_choose_album);
        icon_choose_camera = (ImageView) photoDialog.findViewById(R.id.icon_choose_camera);
        rl_album = (RelativeLayout) photoDialog.findViewById(R.id.rl_choose_album);
        // Kept as fields, because openCamera can run later from onRequestPermissionsResult and
        // still needs the camera row and the dialog.
        rl_camera = (RelativeLayout) photoDialog.findViewById(R.id.rl_choose_camera);

        icon_choose_album.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Grey on press, cleared on move. Returning false lets the click listener still
                // fire.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rl_album.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        rl_album.setBackground(null);
                        break;
                }
                return false;
            }
        });
        icon_choose_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tmpFile must exist before the result arrives, since PICK_PHOTO copies into it.
                createTempFile();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
                photoDialog.dismiss();
            }
        });

        icon_choose_camera.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rl_camera.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        rl_camera.setBackground(null);
                        break;
                }
                return false;
            }
        });
        icon_choose_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check Permission
                int permission = ActivityCompat.checkSelfPermission(RecipeContentActivityNew.this,
                        Manifest.permission.CAMERA);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // Activity.requestPermissions; the answer comes back in
                    // onRequestPermissionsResult.
                    requestPermissions(Arrays.asList(Manifest.permission.CAMERA).toArray(
                            new String[1]), PERMISSIONS_REQUEST_CAMERA);
                } else {
                    openCamera();
                }
            }
        });

        photoDialog.show();
    }

    private void openCamera() {
        rl_camera.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
        // Get the next image filename
        createTempFile();
        takePhoto();
        photoDialog.dismiss();
    }

    private void createTempFile() {
        tmpFile = PictureHelper.createImageFile(this, timeStamp, ".jpg");

    }

    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app, nothing starts, but openCamera still dismisses the dialog.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            if (tmpFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName()
                        + ".fileprovider", tmpFile);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, TAKE_PHOTO);
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Empty input writes nothing. Neither stream
     * is closed here; the caller closes both.
     */
    public void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;

        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }
}
