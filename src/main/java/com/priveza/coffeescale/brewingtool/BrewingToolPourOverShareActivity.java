/*
 * Shows a brew that was just recorded and lets the user edit and rate it, attach a photo, and then
 * save or share it as an image. onCreate rebuilds a BrewingToolObject from the launching intent's
 * extras, or from saved state when the intent has none. It reads the recorded weight file through
 * BrewingToolFileHelper, stores a BrewprintEntity at once and draws the weight graph in a
 * fragment. A photo from the camera or the gallery lands in tmpFile, goes through a square crop,
 * and moves the graph into a smaller container beside it. Saving and sharing stay blocked until a
 * ReplayDoneEvent arrives; saving then copies the form into the same entity, snapshots the layout
 * to a JPEG and returns through backToRecipe.
 */
package com.priveza.coffeescale.brewingtool;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.priveza.acaiacoffee.datasync.CreateBrewprintEvent;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.events.UpdateListEvent;
import com.priveza.acaiacoffee.misc.ConvertedBrewprintData;
import com.priveza.acaiacoffee.misc.CurrentUnitHelper;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.acaiacoffee.misc.TextViewDoubleHelper;
import com.priveza.acaiacoffee.misc.ThumbnailHelper;
import com.priveza.acaiacoffee.newbrewprint.BrewprintFragmentNew;
import com.priveza.acaiacoffee.newbrewprint.ReplayDoneEvent;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.GetBeanNameEvent;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BrewingToolConstants;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.coffeescale.utils.InputUtils;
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
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class BrewingToolPourOverShareActivity extends FragmentActivity{

    /**
     * The default EventBus instance; this activity receives ReplayDoneEvent and GetBeanNameEvent
     * through its onEvent methods while registered, from onCreate until onDestroy.
     */
    EventBus bus = EventBus.getDefault();
    int start = 0;
    private static final String TAG = BrewingToolPourOverShareActivity.class.getSimpleName();
    /**
     * Request codes handed to requestPermissions and matched in onRequestPermissionsResult; they
     * are separate from the activity-result codes TAKE_PHOTO, PICK_PHOTO and CROP_PHOTO.
     */
    private final int PERMISSIONS_REQUEST_CAMERA = 10;
    private final int PERMISSIONS_REQUEST_STORAGE = 11;

    private SharedPreferences settings;
    /**
     * Opened from the "TIMER_INIT" preferences file in mode 0; GetBeanNameEvent writes the chosen
     * bean name into it and reads the bean uuid back from it.
     */
    private Switch privacy_switch;
    private FrameLayout brewprint_fragment_container,brewprint_fragment_container_small;
    public String brew_print_icon;
    public String brew_print_photo;
    private BrewingToolFileHelper fileHelper;
    /**
     * Passed under the "target" key to BeanSetting when the bean title is tapped.
     */
    private String target = "Pour Over";
    private TextView coffeeBean,bWeightUnit,wWeightUnit;
    private EditText grind,temp;
    public String targetText = "";
    private EditText ratio,notes;
    private ImageView icon,image,logo,shareLogo;
    private ImageView picButton;
    private TextView time,beanweight,waterweight,actualWeight,targetWeight;
    private TextView tempunit;
    private RatingBar ratingBar;
    /**
     * bWeight is the bean weight, parsed once in init_views; wWeight is recomputed from it each
     * time the ratio text changes.
     */
    private float bWeight = 0,wWeight = 0;
    private Float chooseRatio = 1f;
    private int total_time = 0;
    /**
     * A single scratch image file shared by the camera, gallery and crop steps; each openCamera or
     * pickPhoto call replaces it with a new timestamped file, and loadImage reads it back.
     */
    private File tmpFile;
    private Dialog dialog;
    private RelativeLayout rl_camera;
    /**
     * Gate for saveRecipe, sharePicture and the share menu item; a ReplayDoneEvent sets it, and
     * loadImage clears it again when it replaces the graph fragment.
     */
    private boolean isReplayDone = false;
    private String brewing_tool = "";
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 76;
    private boolean if_allow_fragment_change = false;

    /**
     * A timestamp taken in onCreate; saveGraphPhoto and sharePicture both derive their output file
     * names from it, so one screen writes and reads back the same share image names.
     */
    private String store_pic_name = "";
    /**
     * Becomes true once a cropped photo is stored; it chooses between snapshotting the whole
     * container with the photo or only the graph container.
     */
    private boolean if_take_picture = false;
    private RelativeLayout graph_container;
    private RelativeLayout container;
    private BrewingToolObject brewingToolObject;
    /**
     * The target and final water weights, computed in convert_and_draw and reused by loadImage
     * when it builds the smaller graph fragment.
     */
    private double targetWeightVal;
    private double waterWeight;
    private ConvertedBrewprintData convertedBrewprintData;
    /**
     * The one database row this screen works on; saveBrewprintSugar, save_details, the crop result
     * and saveGraphPhoto all write into it and save it again.
     */
    private BrewprintEntity brewprintEntity;
    private Bitmap cameraBMP;

    /**
     * Writes every field under the same keys onCreate reads back, including the "weight_uint"
     * spelling, so a re-created screen can rebuild the object when its intent carries no extras.
     * Commas in the actual water weight become dots first, so "250,5" is stored as "250.5".
     */
    private void saveBundle(Bundle savedInstanceState,BrewingToolObject brewingToolObject){
        savedInstanceState.putString("type", brewingToolObject.type);
        savedInstanceState.putString("bean_name", brewingToolObject.bean_name);
        savedInstanceState.putString("brew_print", brewingToolObject.brew_print_file_name);
        savedInstanceState.putString("grind", brewingToolObject.grind_val);

        savedInstanceState.putInt("total_time", brewingToolObject.total_time);
        savedInstanceState.putString("beanweight", brewingToolObject.bean_weight);
        savedInstanceState.putString("waterweight", brewingToolObject.water_weight);
        savedInstanceState.putInt("weight_uint", brewingToolObject.weight_unit);
        savedInstanceState.putString("temp", brewingToolObject.temp);
        savedInstanceState.putString("temp_unit", brewingToolObject.temp_unit);
        savedInstanceState.putString("ratio", brewingToolObject.ratio);
        savedInstanceState.putString("actual_waterweight", brewingToolObject.actual_water_weight.replace(",", "."));
        savedInstanceState.putString("bean_uuid", brewingToolObject.bean_uuid);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // brewingToolObject is null only when onCreate finished early for lack of data. The entity
        // id is kept so the re-created screen loads the stored row instead of inserting a second
        // one.
        if(brewingToolObject!=null){
            saveBundle(outState,brewingToolObject);
            if(brewprintEntity.getId()!=null) outState.putLong("brewprint_id", brewprintEntity.getId());
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brewing_tool_pour_over_share);
        store_pic_name = ApplicationUtils.getTimeStamp();
        setupActionBar();

        Bundle bundle = savedInstanceState; // bundle at beginning is set to savedInstanceState

        // Intent extras take precedence over saved state, so on re-creation the saved keys are
        // used only when the intent has no extras; the brewprint id further down is still read
        // from savedInstanceState.
        if(getIntent().getExtras()!=null){
            bundle = getIntent().getExtras();
        }
        if(bundle==null){
            Toast.makeText(this,"Some data is missing, please try again.",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Keys missing from the bundle come back as null strings and 0 ints. init_views then needs
        // a non-null type and a numeric bean weight, or it throws.
        brewingToolObject = new BrewingToolObject(bundle.getString("type"),
                bundle.getString("bean_name"),
                bundle.getString("brew_print"),
                bundle.getString("grind"),
                bundle.getString("ratio"),
                bundle.getInt("total_time"),
                bundle.getString("beanweight"),
                bundle.getString("waterweight"),
                bundle.getInt("weight_uint"),
                bundle.getString("temp"),
                bundle.getString("temp_unit"),
                bundle.getString("bean_uuid")
        );
        brewingToolObject.actual_water_weight = bundle.getString("actual_waterweight");

        // Registration comes after the early-return path, so a screen finished for missing data
        // never subscribes.
        bus.register(this);

        settings = this.getSharedPreferences("TIMER_INIT", 0);

        fileHelper = new BrewingToolFileHelper(this);
        // Opens the recorded weight file named in the bundle; convert_and_draw reads its text at
        // the end of onCreate, so this step must come first.
        fileHelper.init_file_read(brewingToolObject.brew_print_file_name);
        init_views();

        // A screen re-created from saved state keeps the brewprint it already stored.
        brewprintEntity = savedInstanceState == null ? null
                : BrewprintEntity.findById(BrewprintEntity.class, savedInstanceState.getLong("brewprint_id"));
        // getLong yields 0 when "brewprint_id" is absent. When no stored row is found, a fresh
        // entity is made, and convert_and_draw then sees a null id and inserts it.
        if(brewprintEntity == null) brewprintEntity = new BrewprintEntity();
        // Must run after brewprintEntity is set, because it checks the entity's id to decide
        // whether to insert.
        convert_and_draw();

    }

    private void resizeBrewprintNoPic(){
        // The height follows the display width at a 620:360 ratio; a 1080-pixel-wide screen gives
        // 1080*360/620 = 627 after integer division. Both containers get the same height.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = width*360/620;
        brewprint_fragment_container.getLayoutParams().height = height;
        brewprint_fragment_container.requestLayout();
        brewprint_fragment_container_small.getLayoutParams().height = height;
        brewprint_fragment_container_small.requestLayout();
    }

    /**
     * Used once a photo is shown: the graph height drops to a third of the display width, so a
     * 1080-pixel screen gives 360 pixels.
     */
    private void resizeBrewprintPic(){
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();  // deprecated
        int height = width*1/3;
        brewprint_fragment_container.getLayoutParams().height = height;
        brewprint_fragment_container.requestLayout();

        brewprint_fragment_container_small.getLayoutParams().height = height;
        brewprint_fragment_container_small.requestLayout();
    }

    /**
     * Runs once from onCreate, so the brewprint is stored with blank note, photo and rating as
     * soon as this screen opens; a re-created screen reuses that entity and skips this. Later
     * saves in save_details, the crop result and saveGraphPhoto overwrite this same entity, so it
     * must exist before any of them run.
     */
    private void saveBrewprintSugar(ConvertedBrewprintData convertedBrewprintData)
    {
        // The uuid identifies the entity and also names the copied weight file, as
        // "<uuid>_weightCSV".
        String brewprint_uuid = UUID.randomUUID().toString();
        ArrayList<Double> weightlists = DirtyBrewprintHandler.convert_weight_csv_to_weight_list(
                convertedBrewprintData.rawFileWeight.getBytes());
        double avg_flow = 0;

        // Needs at least three samples. The differences telescope, so sum equals the last sample
        // minus the first, and that is divided by the sample count: for [0, 10, 30, 30], sum is 30
        // and avg_flow is 30/4 = 7.5.
        if(weightlists.size()>2){
            double sum = 0;
            for(int i = 1 ; i != weightlists.size() ; i++){
                sum += (weightlists.get(i)-weightlists.get(i-1));
            }
            avg_flow = sum/weightlists.size();
        }

        int last = weightlists.size()-1;
        for(int i = last ; i > 0 ; i--){
            if (weightlists.get(i)>0){
                double val = weightlists.get(i);
                break;
            }
        }


        DirtyBrewprintHandler dirtyBrewprintHandler = new DirtyBrewprintHandler();

        // Stores a copy of the raw weight CSV under the uuid name, while fileweightcsv records the
        // original recording's file name.
        dirtyBrewprintHandler.writeWeightFileCSV(brewprint_uuid + "_weightCSV",getApplicationContext(),
                convertedBrewprintData.rawFileWeight);
        brewprintEntity.fileweightcsv = brewingToolObject.brew_print_file_name;
        brewprintEntity.avgflowrate = avg_flow;
        brewprintEntity.beanmame = brewingToolObject.bean_name;
        brewprintEntity.beanstashuuid = brewingToolObject.bean_uuid;
        // Weights, grind, ratio and temperature are parsed here from the recorded strings through
        // TextViewDoubleHelper; the user's edits reach the entity only later, through
        // save_details.
        brewprintEntity.beanweight = TextViewDoubleHelper.string_to_double_weight(brewingToolObject.bean_weight,
                getApplicationContext());
        brewprintEntity.ifdelete = false;
        brewprintEntity.graphphoto = "";
        brewprintEntity.grind = TextViewDoubleHelper.string_to_double_ratio(brewingToolObject.grind_val,getApplicationContext());
        brewprintEntity.lastlocalupdated = new Date();
        brewprintEntity.method = brewingToolObject.type;
        brewprintEntity.note = "";
        brewprintEntity.operation = "CREATE";
        brewprintEntity.photo = "";
        brewprintEntity.rating = 0;
        brewprintEntity.ratio = TextViewDoubleHelper.string_to_double_ratio(brewingToolObject.ratio,getApplicationContext());
        brewprintEntity.skip = convertedBrewprintData.skipData.toString();
        brewprintEntity.smallphoto = "";
        brewprintEntity.starttime = new Date();
        brewprintEntity.temp = TextViewDoubleHelper.string_to_double_temp(brewingToolObject.temp,getApplicationContext());
        brewprintEntity.totaltime = brewingToolObject.total_time;
        // The entity is tied to the first element of the account pair from GlobalSettings.
        brewprintEntity.userid = GlobalSettings.getAccount(getApplicationContext()).first;
        brewprintEntity.uuid = brewprint_uuid;
        brewprintEntity.waterweight = TextViewDoubleHelper.string_to_double_weight(brewingToolObject.water_weight,getApplicationContext());
        // sharetime starts at the fixed parsed value that save_details also writes for a private
        // brewprint; only a checked privacy switch there replaces it with the current time. A
        // ParseException leaves sharetime unset.
        SimpleDateFormat fmt = new SimpleDateFormat();
        fmt.applyPattern("yyyy-MM-dd");
        try {
            brewprintEntity.sharetime = fmt.parse("2011-1-1");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // UpdateListEvent is posted after the insert, so lists that listen for it reload with the
        // new row.
        brewprintEntity.save();
        EventBus.getDefault().post(new UpdateListEvent());

    }

    /**
     * Copies the edited form into the existing entity and saves it, so the entity must already
     * exist from saveBrewprintSugar or from the saved-state lookup. Bean name and uuid come from
     * brewingToolObject, which a GetBeanNameEvent may have changed; ratio, temperature, note and
     * rating come from the views.
     */
    private void save_details(){
        brewprintEntity.beanmame = brewingToolObject.bean_name;
        brewprintEntity.beanstashuuid = brewingToolObject.bean_uuid;
        brewprintEntity.beanweight = TextViewDoubleHelper.string_to_double_weight(brewingToolObject.bean_weight,
                getApplicationContext());
        brewprintEntity.ifdelete = false;
        // Cleared here; saveGraphPhoto, which saveRecipe calls right after this method, fills it
        // with the snapshot path.
        brewprintEntity.graphphoto = "";
        brewprintEntity.grind = TextViewDoubleHelper.string_to_double_ratio(brewingToolObject.grind_val,getApplicationContext());
        brewprintEntity.lastlocalupdated = new Date();
        brewprintEntity.method = brewingToolObject.type;
        brewprintEntity.note = notes.getText().toString();
        brewprintEntity.operation = "CREATE";
        // The float rating is cast, so 3.5 stars is stored as 3.
        brewprintEntity.rating = (int) ratingBar.getRating();
        brewprintEntity.ratio = TextViewDoubleHelper.string_to_double_ratio(ratio.getText().toString(),getApplicationContext());
        brewprintEntity.starttime = new Date();
        brewprintEntity.temp = TextViewDoubleHelper.string_to_double_temp(temp.getText().toString(),getApplicationContext());
        brewprintEntity.totaltime = brewingToolObject.total_time;
        // grind was set from the recorded value above; when the field parses, the edited value
        // wins, so "6.5" gives 6.5, and otherwise the recorded value stays.
        try{
            brewprintEntity.grind = Double.parseDouble(grind.getText().toString());
        }
        catch (Exception e){
            e.printStackTrace();
        }

        brewprintEntity.userid = GlobalSettings.getAccount(getApplicationContext()).first;
        // saveBrewprintSugar stored water_weight; here the stored water weight becomes the actual
        // poured weight.
        brewprintEntity.waterweight = TextViewDoubleHelper.string_to_double_weight(brewingToolObject.actual_water_weight,
                getApplicationContext());

        SimpleDateFormat fmt = new SimpleDateFormat();
        fmt.applyPattern("yyyy-MM-dd");
        try {
            // A checked privacy switch stamps the current time as sharetime; otherwise the same
            // fixed value that saveBrewprintSugar used is written again.
            if(privacy_switch.isChecked()){
                brewprintEntity.sharetime = new Date();
            }
            else{
                brewprintEntity.sharetime = fmt.parse("2011-1-1");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        brewprintEntity.save();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera wrote straight into tmpFile through EXTRA_OUTPUT, so the returned
                // intent's data is not needed.
                case TAKE_PHOTO:
                    Log.i("black_screen", "done taking photo");
                    cropImage();
                    break;
                case PICK_PHOTO:
                    InputStream is;
                    try {
                        is = getContentResolver().openInputStream(imageReturnedIntent.getData());
                        FileOutputStream fos = new FileOutputStream(tmpFile);
                        copyStream(is, fos);
                        fos.close();
                        is.close();
                        cropImage();
                    } catch (Exception e) {
                        // Any failure here, such as a missing URI or an unreadable stream, is only
                        // logged, and the crop never starts.
                        Log.e(TAG, "Error while creating temp file", e);
                    }
                    break;
                case CROP_PHOTO:
                    Log.i("black_screen", "got on crop result!");
                    String path = imageReturnedIntent.getStringExtra(CropImage.IMAGE_PATH);
                    // A crop result without a path leaves the screen without a photo.
                    if (path == null) {
                        if_take_picture = false;
                        return;
                    }
                    // The thumbnail path swaps each ".jpg" for "_thumb.jpg", so "/pics/123.jpg"
                    // becomes "/pics/123_thumb.jpg"; the same string is stored as smallphoto
                    // below.
                    ThumbnailHelper.saveThumbNail(path, path.replace(".jpg", "_thumb.jpg"));
                    // From here on, saveGraphPhoto and sharePicture snapshot the whole container,
                    // photo included.
                    if_take_picture = true;

                    brewprintEntity.photo = path;
                    brewprintEntity.smallphoto = path.replace(".jpg", "_thumb.jpg");
                    brewprintEntity.save();

                    loadImage();
                    break;
            }
        }
    }

    /**
     * Request codes for startActivityForResult; onActivityResult switches on TAKE_PHOTO,
     * PICK_PHOTO and CROP_PHOTO.
     */
    public static final int CAMERA = 0, ALBUM = 1;
    static final int PICK_PHOTO = 2, CROP_PHOTO = 3, SHARE_PHOTO = 4, TAKE_PHOTO = 1;

    /**
     * Sends tmpFile to the crop screen with a 1:1 aspect and no scaling, so the result is square.
     * Does nothing when no scratch file was created.
     */
    private void cropImage() {
        if (tmpFile != null) {
            Intent intent = new Intent(this, CropImage.class);
            intent.putExtra(CropImage.IMAGE_PATH, tmpFile.getPath());
            intent.putExtra(CropImage.SCALE, false);

            intent.putExtra(CropImage.ASPECT_X, 1);
            intent.putExtra(CropImage.ASPECT_Y, 1);

            startActivityForResult(intent, CROP_PHOTO);
        }

    }

    private void init_views(){

        brewprint_fragment_container = (FrameLayout)findViewById(R.id.brewprint_fragment_container);
        brewprint_fragment_container_small = (FrameLayout)findViewById(R.id.brewprint_fragment_container_small);

        privacy_switch = (Switch)findViewById(R.id.brewprint_share_privacy_switch);
        // Sized for the layout without a photo first; loadImage switches to the smaller size once
        // a photo arrives.
        resizeBrewprintNoPic();
        icon = (ImageView)findViewById(R.id.brewing_print_review_type_icon);
        // Two parallel arrays are used. The type is matched in _brewing_tool_method, and the same
        // index picks the display name from brewing_tool_method and the icon. Both arrays and
        // BrewingToolBlackIconArry must keep the same order. With no match, the icon stays unset
        // and brewing_tool stays empty.
        for(int i = 0; i<getResources().getStringArray(R.array.brewing_tool_method).length; i++){
            if(brewingToolObject.type.equals(getResources().getStringArray(R.array._brewing_tool_method)[i])){
                icon.setImageResource(BrewingToolConstants.BrewingToolBlackIconArry[i]);
                brewing_tool = getResources().getStringArray(R.array.brewing_tool_method)[i];
                break;
            }
        }

        actualWeight = (TextView)findViewById(R.id.brew_tool_share_actual_water);

        coffeeBean = (TextView)findViewById(R.id.coffeeTitle);
        coffeeBean.setText(brewingToolObject.bean_name);
        coffeeBean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                intent.setClass(BrewingToolPourOverShareActivity.this, BeanSetting.class);
                intent.putExtras(putTarget(target));
                startActivity(intent);
            }
        });

        notes = (EditText)findViewById(R.id.brewprint_share_p2_5_edit_note);

        picButton = (ImageView)findViewById(R.id.brewprint_share_pic_button);
        picButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoResourceDialog();
            }
        });

        beanweight = (TextView)findViewById(R.id.brewing_tool_share_beanweight);
        beanweight.setText(brewingToolObject.bean_weight);
        // Parsed with Float.parseFloat, so the bean weight must be a plain dot-decimal number;
        // other text throws here, inside onCreate.
        bWeight = Float.parseFloat(beanweight.getText().toString());
        bWeightUnit = (TextView)findViewById(R.id.recipe_content_beanunit);
        waterweight = (TextView)findViewById(R.id.brewing_tool_water_weight);
        waterweight.setText(brewingToolObject.water_weight);
        wWeightUnit = (TextView)findViewById(R.id.recipe_content_waterunit);

        targetWeight = (TextView)findViewById(R.id.brewprint_share_target_text);
        // The target line is the resource prefix followed by the planned water weight and its
        // unit, so "250" in grams gives the prefix plus "250g".
        targetText = ApplicationUtils.getResStr(this,R.string.string_target) + brewingToolObject.water_weight;
        String actualWeightText = brewingToolObject.actual_water_weight;
        String weightUnit;
        // Only Constants.GRAM selects grams; any other weight_unit value is shown as ounces.
        if(brewingToolObject.weight_unit == Constants.GRAM){
            weightUnit = "g";
            targetText += "g";
            actualWeightText += "g";
            bWeightUnit.setText("g");
            wWeightUnit.setText("g");
        }
        else{
            weightUnit = "oz";
            targetText += "oz";
            actualWeightText += "oz";
            bWeightUnit.setText("oz");
            wWeightUnit.setText("oz");
        }
        actualWeight.setText(actualWeightText);
        targetWeight.setText(targetText);

        ratio = (EditText)findViewById(R.id.brewing_print_review_beanwater_ratio);
        ratio.setText(brewingToolObject.ratio);
        ratio.setOnEditorActionListener(
                new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v,
                                                  int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            float f_ratio = 0;
                            try {
                                // Commas are accepted here by turning them into dots, and an
                                // unparseable entry falls back to 0. The result is rewritten with
                                // one decimal in US format, so "16" becomes "16.0" and "1,5"
                                // becomes "1.5".
                                f_ratio = Float.parseFloat(ratio.getText().toString().replace(",", "."));
                            }catch (Exception e){

                            }
                            // This setText fires the text watcher below, which recomputes the
                            // water weight from the reformatted value.
                            ratio.setText(String.format(Locale.US, "%.1f", f_ratio));

                        }
                        return false;
                    }
                });

        ratio.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                try {
                    // An emptied field falls back to the recorded ratio. Water weight is bean
                    // weight times ratio: 15 g of beans at ratio 16 gives "240.0" in grams, or
                    // "240.000" in ounces. Text that Float.parseFloat rejects, such as a comma
                    // decimal, throws and is caught, and the shown water weight stays as it was.
                    if (s.length() > 0) {
                        chooseRatio = Float.parseFloat(ratio.getText().toString());
                    } else {
                        chooseRatio = Float.parseFloat(brewingToolObject.ratio);
                    }
                    wWeight = bWeight * chooseRatio;
                    if (brewingToolObject.weight_unit == Constants.GRAM) {
                        waterweight.setText(String.format("%.1f", wWeight));
                    } else
                        waterweight.setText(String.format("%.3f", wWeight));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        grind = (EditText)(findViewById(R.id.brewing_print_review_grind));
        double grindValue = 0;
        try {
            // A missing or non-numeric recorded grind shows as "0.0".
            grindValue = Double.parseDouble(brewingToolObject.grind_val);
        }catch (Exception e){

        }
        grind.setText(String.format(Locale.US, "%.1f", grindValue));

        grind.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Clearing the field writes "5.0" back; that setText re-enters this watcher with
                // non-empty text, so it does not loop.
                if (s.length() == 0) {
                    grind.setText("5.0");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // The seconds are split into minutes and a remainder, so 125 seconds passes 2 and 5 to
        // InputUtils.timeFormat before the two parts are joined with a colon.
        total_time = brewingToolObject.total_time;
        String minutes = InputUtils.timeFormat(total_time / 60);
        String secs = InputUtils.timeFormat(total_time % 60);
        String totalString = minutes + ":" + secs;

        time = (TextView)(findViewById(R.id.brewing_print_review_total_time));
        time.setText(totalString);



        temp = (EditText)findViewById(R.id.brewing_print_review_temp);
        temp.setText(brewingToolObject.temp);
        tempunit = (TextView)findViewById(R.id.recipe_content_temp);
        tempunit.setText(brewingToolObject.temp_unit);

        temp.setOnEditorActionListener(
                new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // On Done, a numeric entry goes through checkTemperature; empty or
                            // non-numeric text is replaced by "0", which gets no range check until
                            // the next Done.
                            if(!temp.getText().toString().equals("") &&
                                    InputUtils.isFloat(temp.getText().toString())) {
                                checkTemperature( Float.parseFloat(temp.getText().toString()));
                            } else {
                                temp.setText("0");
                            }
                        }
                        return false;
                    }
                });

        temp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field is checked as 0, so checkTemperature puts back a valid value or
                // the unit's fallback.
                if(temp.getText().toString().equals("")) {
                    checkTemperature(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ratingBar = (RatingBar)findViewById(R.id.brewing_print_share_rating_bar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {
                BrewingToolPourOverShareActivity.this.ratingBar.setRating(rating);

            }
        });

        // The note is built from sentence fragments in a word order that depends on the device
        // language. Only "ja" and "zh" get their own order. The default order names
        // brewingToolObject.type instead of brewing_tool.
        if(ApplicationUtils.getDeviceLocale().equals("ja")){
            // actualWeightText already ends in its unit, while the bean weight gets weightUnit
            // appended here.
            notes.setText(brewing_tool + ApplicationUtils.getResStr(this,R.string._IBrew)+brewingToolObject.bean_weight+weightUnit+
                    ApplicationUtils.getResStr(this,R.string._ofBeansWith)+actualWeightText+ApplicationUtils.getResStr(this,R.string._of)
                    +brewingToolObject.bean_name+ApplicationUtils.getResStr(this,R.string._from));
        }
        else if(ApplicationUtils.getDeviceLocale().equals("zh")){
            notes.setText(ApplicationUtils.getResStr(this,R.string._IBrew)+brewing_tool+ApplicationUtils.getResStr(this,R.string._use)
                    +brewingToolObject.bean_weight+weightUnit+ApplicationUtils.getResStr(this,R.string._of)+brewingToolObject.bean_name
                    +ApplicationUtils.getResStr(this,R.string._from)+actualWeightText+ApplicationUtils.getResStr(this,R.string._of)+
                    ApplicationUtils.getResStr(this,R.string._ofBeansWith));
        }
        else{
            notes.setText(ApplicationUtils.getResStr(this,R.string._IBrew)+" "+actualWeightText+" "+ApplicationUtils.getResStr(this,R.string._of)+" "+brewingToolObject.bean_name+" "
                    +ApplicationUtils.getResStr(this,R.string._from)+" "+brewingToolObject.bean_weight+weightUnit+" "
                    +ApplicationUtils.getResStr(this, R.string._ofBeansWith)+" "+brewingToolObject.type);
        }

        image = (ImageView)(findViewById(R.id.recipe_image));
        logo = (ImageView)findViewById(R.id.recipe_logo);
        shareLogo = (ImageView)findViewById(R.id.brewprint_share_logo);

        container = (RelativeLayout)findViewById(R.id.recipe_container_up);
        graph_container = (RelativeLayout)findViewById(R.id.recipe_graph_container);
    }

    /**
     * Moves the graph into the smaller container next to the photo: a new fragment is built from
     * the same data and weights, and the large container is hidden. isReplayDone is cleared, so
     * saving and sharing wait for the next ReplayDoneEvent. commitAllowingStateLoss lets the
     * replace go through even after the activity's state was saved, at the cost of losing the
     * transaction if the activity is re-created.
     */
    private void loadImage() {
        resizeBrewprintPic();
        brewprint_fragment_container.setVisibility(View.GONE);

        isReplayDone = false;
        BrewprintFragmentNew brewprintFragment = new BrewprintFragmentNew(convertedBrewprintData,waterWeight,
                targetWeightVal);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.brewprint_fragment_container_small, brewprintFragment)
                .commitAllowingStateLoss();

        if (tmpFile.exists()) {
            // RGB_565 decodes at two bytes per pixel instead of four, which halves the bitmap's
            // memory. Nothing is loaded when the scratch file is missing.
            Picasso.with(this).load(tmpFile).config(Bitmap.Config.RGB_565).into(image);
        }

        image.setVisibility(View.VISIBLE);

        brewprint_fragment_container_small.setVisibility(View.VISIBLE);
    }

    /**
     * Unlocks save and share; loadImage locks them again.
     */
    public void onEvent(ReplayDoneEvent event)
    {
        Log.i(TAG,"Replay done!");
        isReplayDone = true;
    }

    /**
     * A null name is ignored. The nested assignment updates brewingToolObject and stores the name
     * under "bean" in one step. The uuid is read back from the "bean_uuid" preference, or an empty
     * string when that key is absent, so it must already be written there when this event arrives.
     */
    public void onEvent(GetBeanNameEvent event){
        if(event.name!=null) {
            coffeeBean.setText(event.name);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("bean",brewingToolObject.bean_name = event.name);
            brewingToolObject.bean_uuid = settings.getString("bean_uuid", "");
            editor.commit();
        }
    }

    /**
     * Snapshots the screen to a JPEG and stores its path in graphphoto. With a photo, the pick
     * button is hidden and the share logo shown before the whole container's drawing cache is
     * captured. Without one, only the graph container is captured, on a grey background. In both
     * cases the path is rebuilt through createImageFile from the same share name passed to the
     * save call.
     */
    private void saveGraphPhoto(){
        if(isReplayDone == false) return;
        if(if_take_picture){
            picButton.setVisibility(View.GONE);
            shareLogo.setVisibility(View.VISIBLE);
            container.setDrawingCacheEnabled(true);
            container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            long start_time = System.nanoTime();
            PictureHelper.saveShareImage(this,container.getDrawingCache(),store_pic_name);
            long end_time = System.nanoTime();

            // Elapsed nanoseconds divided by 1e9 gives seconds, so 250,000,000 ns logs 0.25.
            Log.i(TAG, "Graph Took: " + String.valueOf((double) (end_time - start_time)/1000000000f));

            // Turning the cache off after the capture drops the cached bitmap.
            container.setDrawingCacheEnabled(false);

            File file = PictureHelper.createImageFile(this,PictureHelper.getShareName(store_pic_name),".jpg");

            brewprintEntity.graphphoto = file.getAbsolutePath();
            brewprintEntity.save();

            Log.i(TAG, "Saved with pic");

        }
        else{
            graph_container.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
            graph_container.setDrawingCacheEnabled(true);
            graph_container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            PictureHelper.saveShareGraph(this,graph_container.getDrawingCache(),store_pic_name);
            graph_container.setDrawingCacheEnabled(false);

            File file = PictureHelper.createImageFile(this,PictureHelper.getShareGraphName(store_pic_name),".jpg");

            brewprintEntity.graphphoto = file.getAbsolutePath();
            brewprintEntity.save();

            Log.i(TAG, "Saved withithout pic");
        }
    }


    /**
     * Builds the same snapshot as saveGraphPhoto and offers it through a share chooser, without
     * writing to the database. The file is exposed as a content URI from the FileProvider whose
     * authority is the package name plus ".fileprovider", which must match the provider declared
     * in the manifest. FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read that URI.
     */
    private void sharePicture() {
        if(isReplayDone == false) return;

        if(if_take_picture){

            // Unlike saveGraphPhoto, this capture leaves shareLogo as it is.
            picButton.setVisibility(View.GONE);
            container.setDrawingCacheEnabled(true);
            container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            PictureHelper.saveShareImage(this,container.getDrawingCache(),store_pic_name);
            container.setDrawingCacheEnabled(false);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            File file = PictureHelper.createImageFile(this,PictureHelper.getShareName(store_pic_name),".jpg");

            Uri uri = FileProvider.getUriForFile(this, getApplication().getPackageName()+".fileprovider", file);

            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, getResString(R.string._ShareImage)));
        }
        else{
            graph_container.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
            graph_container.setDrawingCacheEnabled(true);
            graph_container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            PictureHelper.saveShareGraph(this,graph_container.getDrawingCache(),store_pic_name);
            graph_container.setDrawingCacheEnabled(false);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            File file = PictureHelper.createImageFile(this,PictureHelper.getShareGraphName(store_pic_name),".jpg");

            Uri uri = FileProvider.getUriForFile(this, getApplication().getPackageName()+".fileprovider", file);

            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, getResString(R.string._ShareImage)));
        }

    }


    /**
     * The save path: nothing happens until the replay is done. The form is written first, then the
     * snapshot path, both into the same entity. The database lock taken here is released at the
     * start of backToRecipe.
     */
    private void saveRecipe(){
        if(isReplayDone == false) return;
        save_details();
        saveGraphPhoto();
        GlobalSettings.lock_db(getApplicationContext());
        backToRecipe();
    }

    /**
     * Parses the recorded file text into graph data; if conversion returns null, no entity is
     * saved and no graph is drawn.
     */
    private void convert_and_draw(){

        String data = fileHelper.readText();
        convertedBrewprintData = DirtyBrewprintHandler.convertToWeightXml(data);

        if(convertedBrewprintData!=null) {

            waterWeight = 0;
            targetWeightVal = 300;
            ArrayList<Double> weightlists = DirtyBrewprintHandler.convert_weight_csv_to_weight_list(convertedBrewprintData.rawFileWeight.getBytes());
            int last = weightlists.size() - 1;
            // Scans back from the last sample to index 1 for the final positive weight, so [0,
            // 120, 250, 248, 0] gives 248. With no positive sample after index 0, waterWeight
            // stays 0.
            for (int i = last; i > 0; i--) {
                if (weightlists.get(i) > 0) {
                    waterWeight = weightlists.get(i);
                    break;
                }
            }
            try {
                // The planned water weight is converted to the storage unit; if its text is not a
                // number, targetWeightVal keeps its default of 300.
                targetWeightVal = CurrentUnitHelper.convert_to_storage_weight_value(
                        Double.valueOf(brewingToolObject.water_weight), getApplication());
                Log.i(TAG,"Target" + String.valueOf(targetWeightVal));
            }
            catch (Exception e){

            }

            try {
                // Inserts only when the entity has no id yet, so a screen re-created with a stored
                // brewprint does not add a duplicate. Any failure during the insert is printed,
                // and the graph is still drawn.
                if(brewprintEntity.getId() == null) saveBrewprintSugar(convertedBrewprintData);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // The full-size graph goes into the large container; loadImage later swaps in a
            // smaller copy.
            BrewprintFragmentNew brewprintFragment = new BrewprintFragmentNew(convertedBrewprintData, waterWeight, targetWeightVal);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.brewprint_fragment_container, brewprintFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Releases the lock that saveRecipe took and posts CreateBrewprintEvent with the stored id. It
     * then sets the static MainActivity.mCurrentFragment, to PROFILE_BREWPRINT_FRAGMENT when
     * logged in or PROFILE_FRAGMENT otherwise, before finishing.
     */
    public void backToRecipe(){
        GlobalSettings.release_lock_db(getApplicationContext());
        EventBus.getDefault().post(new CreateBrewprintEvent(brewprintEntity.getId()));
        Log.i(TAG,"Login:" + String.valueOf(GlobalSettings.getAccount(getApplicationContext()).first));
        if(GlobalSettings.check_if_logged_in(this)){
            Log.i(TAG,"Change to feed profile");
            MainActivity.mCurrentFragment = MainActivity.PROFILE_BREWPRINT_FRAGMENT;
        }
        else{
            Log.i(TAG,"Change to offline profile");
            MainActivity.mCurrentFragment = MainActivity.PROFILE_FRAGMENT;
        }
        finish();
    }

    /**
     * Wraps the string under the "target" key for BeanSetting.
     */
    private Bundle putTarget(String string)
    {
        Bundle bundle = new Bundle();
        bundle.putString("target",string);

        return bundle;
    }


    @Override
    public void onResume(){
        super.onResume();
        // onResume already runs on the UI thread, so runOnUiThread executes the block at once. The
        // block applies cameraBMP to the image and hides the logo only when
        // if_allow_fragment_change is set, then clears both.
        this.runOnUiThread(new Runnable(){
            public void run() {

                if(if_allow_fragment_change){
                    if_allow_fragment_change = false;
                    image.setImageBitmap(cameraBMP);
                    logo.setDrawingCacheEnabled(false);
                    logo.setVisibility(View.GONE);
                    cameraBMP = null;
                }
            }
        });


    }


    @Override
    public void onDestroy(){
        // Guarded because onCreate can finish before bus.register when data is missing.
        try{bus.unregister(this);}catch(Exception e){}
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back never leaves directly; it asks for confirmation first.
        getAlertDialog().show();
    }


    private void setupActionBar(){
        // The title is the cancel string and home is shown as up, so tapping it reaches the
        // default branch of onOptionsItemSelected and opens the same confirmation as Back.
        getActionBar().setIcon(R.drawable.iconempty);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle(getResources().getString(R.string.string_cancel));
        invalidateOptionsMenu();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.brewing_tool_pour_over_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Save and share both return early until the replay is done. Every other item, home
        // included, opens the cancel confirmation, and returning true marks each item as handled.
        switch (item.getItemId()){
            case R.id.share_save:  //  need to save it and back to list
                saveRecipe();
                break;
            case R.id.share_share:
                if(isReplayDone){
                    sharePicture();
                }
                break;
            default:
                getAlertDialog().show();
                break;
        }
        return true;
    }

    /**
     * Builds a fresh dialog on each call; OK finishes the activity, and Cancel only closes the
     * dialog.
     */
    private AlertDialog getAlertDialog(){
        String title = getResString( R.string._CancelBrewingPrint );
        String message = getResString( R.string._AreYouSureDeleteThis );

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(getResString(R.string.string_ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setNegativeButton(getResString(R.string.string_cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });

        return builder.create();
    }

    /**
     * Valid values are written back through String.valueOf, so 93 becomes "93.0". Invalid ones
     * show a toast and reset the field to the unit's fallback for "F" or "C"; any other unit text
     * leaves the field as it was.
     */
    public void checkTemperature(float check){
        if (InputUtils.isTempValid(check, tempunit.getText().toString())) {
            temp.setText(String.valueOf(check));
        }
        else{
            ApplicationUtils.toaster(getApplicationContext(), getResources().getString(R.string.invalid_temprature));
            if (tempunit.getText().toString().equals("F")) {
                temp.setText("211.97");
            }
            else
            if (tempunit.getText().toString().equals("C")) {
                temp.setText("100.0");
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length>0) {
            switch (requestCode) {
                case PERMISSIONS_REQUEST_CAMERA:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        if(PermissionUtil.isPermissionForeverDenied(this,Manifest.permission.CAMERA)){
                            DialogHelper.showRequestCameraPermissionDialog(this);

                        }
                        else{
                            Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case PERMISSIONS_REQUEST_STORAGE:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickPhoto();
                    } else {
                        if(PermissionUtil.isPermissionForeverDenied(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            DialogHelper.showRequestStoragePermissionDialog(this);

                        }
                        else{
                            Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

            }
        }
        else{
            Toast.makeText(this, "You denied the permission", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds a fresh chooser dialog on each call and keeps it in dialog, so the click handlers
     * dismiss the current one.
     */
    public void showPhotoResourceDialog() {

        dialog = new Dialog(this);
        dialog.setTitle(getResources().getString(R.string.choose_photo_resource));

        dialog.setContentView(R.layout.alert_photo_resource);

        ImageView chooseAlbum = (ImageView) dialog.findViewById(R.id.icon_choose_album);
        ImageView chooseCamera = (ImageView) dialog.findViewById(R.id.icon_choose_camera);
        final RelativeLayout rl_album = (RelativeLayout) dialog.findViewById(R.id.rl_choose_album);
        rl_camera = (RelativeLayout) dialog.findViewById(R.id.rl_choose_camera);

        // The touch listener only paints the pressed highlight and returns false, so the click
        // listener below still receives the tap.
        chooseAlbum.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View btn, MotionEvent event){
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rl_album.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        rl_album.setBackground(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });

        chooseAlbum.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Album access is tied to WRITE_EXTERNAL_STORAGE; when that is missing, pickPhoto
                // runs later from onRequestPermissionsResult. The dialog closes in either case.
                if (ActivityCompat.checkSelfPermission(BrewingToolPourOverShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ){
                    requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSIONS_REQUEST_STORAGE );
                } else {
                    pickPhoto();
                }
                dialog.dismiss();
            }
        });



        chooseCamera.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View btn, MotionEvent event){
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rl_camera.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        rl_camera.setBackground(null);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });

        chooseCamera.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_camera.setBackgroundColor(getResources().getColor(R.color.priveza_bg_grey));
                // The camera follows the same pattern: a missing permission defers openCamera to
                // onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(BrewingToolPourOverShareActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ){
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA );
                } else {
                    openCamera();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Each call makes a new timestamped JPEG file and replaces the previous scratch file
     * reference.
     */
    private void createTmpFile() {
        tmpFile = PictureHelper.createImageFile(this, ApplicationUtils.getTimeStamp(),".jpg");
    }

    private void openCamera(){
        createTmpFile();
        takePhoto();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no camera app can handle the intent or the scratch file could not
        // be made. The FileProvider URI lets the camera write the full image into tmpFile.
        if (intent.resolveActivity(getPackageManager()) != null && tmpFile != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName()+".fileprovider", tmpFile));
            startActivityForResult(intent, TAKE_PHOTO);
        }
    }

    private void pickPhoto() {
        // The scratch file is made before launching, so the PICK_PHOTO result has a place to copy
        // into.
        createTmpFile();
        Intent intent_photo_picker = new Intent(Intent.ACTION_PICK);
        intent_photo_picker.setType("image/*");
        startActivityForResult(intent_photo_picker, PICK_PHOTO);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, so a 2500-byte image takes writes of 1024,
     * 1024 and 452 bytes. Neither stream is closed here; the caller closes both.
     */
    public void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private String getResString(int id){
        return getResources().getString(id);
    }

}
