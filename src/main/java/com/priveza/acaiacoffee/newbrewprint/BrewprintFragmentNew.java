/*
 * Shows a recorded brew as an androidplot chart and then reveals it with a left-to-right wipe. The
 * weight trace (five samples per second) comes from a CSV export or a BrewprintObject and is drawn
 * as a filled area. A per-second flow rate is derived from it, smoothed and drawn as a white line.
 * Each plan step is drawn as a labelled point. onCreateView calls init_priveza_brewprint_plot to
 * build the chart and its series, then drawPlot to fill them. A background thread copies the drawn
 * chart into a ClipDrawable, animates its level, and posts ReplayDoneEvent on EventBus when it
 * ends.
 */
package com.priveza.acaiacoffee.newbrewprint;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.priveza.acaiacoffee.misc.ConvertedBrewprintData;
import com.priveza.acaiacoffee.misc.DirtyBrewprintHandler;
import com.priveza.brewprint.BrewprintObject;
import com.priveza.brewprint.BrewprintPlan;
import com.priveza.brewprint.MyIndexFormat;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.androidplot.Plot;
import com.androidplot.util.PlotStatistics;
import com.androidplot.util.Redrawer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.CubicInterpolation1d;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.PointLabeler;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class BrewprintFragmentNew extends Fragment {

    // Empty in a fragment re-created by the framework, which then draws nothing and posts the
    // done event.
    private ArrayList<Double> weightList = new ArrayList<>();

    /**
     * Both are created with implicit x values in init_priveza_brewprint_plot and filled by
     * drawPlot, so the index of each value becomes its x position.
     */
    private SimpleXYSeries velocityHistorySeries = null;
    private SimpleXYSeries weightHistorySeries = null;

    public static final String TAG = "BrewprintFragment";
    private XYPlot privezaBrewPrintPlot = null;
    private Redrawer privezaBrewPrintredrawer;
    /**
     * Whole seconds of recording; integer division drops partial seconds, so 153 samples give 30.
     */
    private int total_time = 0;
    /**
     * The range axis tops out at 1.3 times this value, 390 for the default of 300; it must be set
     * before onCreateView builds the plot.
     */
    private double targetWeight = 300;
    View view;
    private ImageView brewprintClipImageView;
    private ClipDrawable brewprintClip;
    private FrameLayout brewprintContainerLayout;
    private SimpleXYSeries velocitySeries;
    private SimpleXYSeries weightSeries;
    private ConvertedBrewprintData convertedBrewprintData;
    private ArrayList<BrewprintPlan> brewprintPlans;

    LinearLayout add_beanStashLayout;

    public BrewprintFragmentNew() {
    }

    /**
     * waterWeight is not used by this constructor.
     */
    public BrewprintFragmentNew(ConvertedBrewprintData bp, double waterWeight, double targetWeight) {
        this.convertedBrewprintData = bp;

        // Parses the raw weight CSV bytes into one weight per sample.
        weightList = DirtyBrewprintHandler.convert_weight_csv_to_weight_list(
                convertedBrewprintData.rawFileWeight.getBytes());
        Log.i(TAG, "Weight list size " + String.valueOf(weightList.size()));

        // Plan steps are parsed from the JSON held in skipData.
        brewprintPlans = DirtyBrewprintHandler.convert_json_array_plan(convertedBrewprintData.skipData);
        // Weight samples are recorded 5 per second
        total_time = weightList.size() / 5;


        this.targetWeight = targetWeight;

    }

    /**
     * Uses the object's lists as given; targetWeight keeps its default of 300.
     */
    public BrewprintFragmentNew(BrewprintObject bpo) {
        total_time = bpo.weightList.size() / 5;
        weightList = bpo.weightList;
        Log.i(TAG, "Remote Weight size" + weightList.size());
        brewprintPlans = bpo.planList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_brewprint, container, false);
        brewprintContainerLayout = (FrameLayout) view.findViewById(R.id.brewprint_container);
        brewprintClipImageView = (ImageView) view.findViewById(R.id.brewprint_clip);
        // The clip view starts transparent so nothing shows until the reveal thread sets its
        // background.
        brewprintClipImageView.setImageResource(android.R.color.transparent);
        // Must run before drawPlot, which adds points to the history series and the plot created
        // here.
        init_priveza_brewprint_plot(this.view);



        drawPlot();
        return view;
    }


    /**
     * Fills the weight and velocity series, adds the plan points, hides the plot and starts the
     * reveal thread; with five or fewer samples it posts ReplayDoneEvent at once.
     */
    public void drawPlot() {

        ArrayList<Double> v = new ArrayList<>();
        int idx = 5;
        double anchorWeight = 0;

        try {
            if (weightList.size() > 5) {
                anchorWeight = weightList.get(0);
                // idx is incremented before the check, so velocity is taken at samples 4, 9, 14
                // and so on, each measured from the previous checkpoint.
                idx = 0;

                for (int i = 0; i != weightList.size(); ++i) {

                    idx++;
                    double w = weightList.get(i);
                    weightHistorySeries.addLast(null, w);

                    if (idx % 5 == 0) {
                        double weight_diff = w - anchorWeight;
                        // Weight change since the anchor, times 5. With weights rising 2 g per
                        // sample: sample 4 is 8 g, so v = 40; sample 9 is 18 g, so v = (18 - 8) *
                        // 5 = 50.
                        v.add(weight_diff * 5);
                        anchorWeight = w;

                    }

                }

                double[] v_double = new double[v.size()];
                for (int i = 0; i != v.size(); ++i)
                    v_double[i] = v.get(i);
                // Maps a velocity of 150 to the top of the range axis: with targetWeight 300 the
                // scaler is 2.6, and 150 * 2.6 = 390.
                double scaler = targetWeight * 1.3 / 150;

                // Five velocity points need at least 25 samples, so recordings under about five
                // seconds get no velocity line.
                if (v.size() >= 5) {
                    CubicInterpolation1d interp = new CubicInterpolation1d();
                    double[] smoothed = interp.interpolate(v_double, 5);
                    Log.i(TAG, "Interped v size" + String.valueOf(smoothed.length));
                    for (int i = 0; i != smoothed.length; ++i) {
                        ApplicationUtils.logcat(TAG, "v=" + String.valueOf(smoothed[i]));
                        velocityHistorySeries.addLast(null, smoothed[i] * scaler);
                    }
                }

                for (int i = 0; i != brewprintPlans.size(); ++i) {
                    // posX is multiplied by 5 to turn seconds into sample indices, matching the
                    // weight series' implicit x.
                    Number[] numbers = {brewprintPlans.get(i).posX * 5.0, brewprintPlans.get(i).posY};
                    final BrewprintPlan brewprintPlan = brewprintPlans.get(i);
                    SimpleXYSeries planSeries = new SimpleXYSeries(Arrays.asList(numbers),
                            SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED, brewprintPlans.get(i).title);
                    LineAndPointFormatter planFormat = new LineAndPointFormatter();
                    planFormat.setPointLabelFormatter(new PointLabelFormatter());
                    // Once the fragment is detached there is no context for configure, so the
                    // remaining plan points are skipped.
                    if (getActivity() == null) break;
                    planFormat.configure(getActivity(),
                            R.xml.line_point_formatter_with_plf1);

                    planFormat.setPointLabeler(new PointLabeler() {
                        @Override
                        public String getLabel(XYSeries series, int index) {
                            // A title starting with "_" is passed to ApplicationUtils.getOriginStr
                            // to get the label; any other title is shown as is.
                            if (brewprintPlan.title.startsWith("_")) {
                                return ApplicationUtils.getOriginStr(getActivity(), 0, brewprintPlan.title);
                            } else {
                                return brewprintPlan.title;
                            }
                        }
                    });
                    privezaBrewPrintPlot.addSeries(planSeries,
                            planFormat);

                }

                // The plot is hidden while its drawing cache is taken, then shown again empty once
                // the image view holds the copy.
                privezaBrewPrintPlot.setVisibility(View.INVISIBLE);
                privezaBrewPrintPlot.setDrawingCacheEnabled(true);
                privezaBrewPrintPlot.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


                // Reveals the cached plot image from left to right
                Thread t = new Thread() {
                    // Shared with the UI runnables below, which read it when they run rather than
                    // when they are posted.
                    int stage;

                    @Override
                    public void run() {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            // runOnUiThread throws if the fragment has been detached; the outer
                            // catch then skips straight to posting ReplayDoneEvent.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Taken on the UI thread after a 1 s delay so the plot has
                                        // been laid out and drawn into the cache. If this fails,
                                        // brewprintClip stays null and setLevel below is skipped by
                                        // its catch.
                                        brewprintClip = new ClipDrawable(new BitmapDrawable(privezaBrewPrintPlot.getDrawingCache()), Gravity.LEFT, ClipDrawable.HORIZONTAL);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.i(TAG, "Setting...");
                                    // Clears the series from the plot, so after this the chart is
                                    // seen only through the cached image.
                                    privezaBrewPrintPlot.clear();
                                    privezaBrewPrintPlot.setVisibility(View.VISIBLE);
                                    brewprintClipImageView.setBackground(brewprintClip);
                                    brewprintClipImageView.setVisibility(View.VISIBLE);

                                }
                            });

                            // 500 steps of 20 take the clip from 0 to the full ClipDrawable level
                            // of 10000, with a 2 ms pause each, so the wipe lasts about a second
                            // plus scheduling delays.
                            for (stage = 0; stage != 10000; stage += 20) {
                                try {
                                    sleep(2);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            brewprintClip.setLevel(stage);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {

                        }

                        // Posted after the wipe ends or after it stops on an exception, so
                        // listeners hear once per started thread.
                        EventBus.getDefault().post(new ReplayDoneEvent());

                    }
                };

                t.start();


            } else {
                // With too few samples nothing is drawn, but listeners still get the done event.
                EventBus.getDefault().post(new ReplayDoneEvent());
            }
        } catch (Exception e) {

        }

    }


    /**
     * Sets colours, axes, domain scaling and formatters from total_time and targetWeight, and adds
     * the two history series in drawing order: weight fill first, velocity line on top.
     */
    public void init_priveza_brewprint_plot(View view) {

        velocitySeries = new SimpleXYSeries("velocitySeries");
        weightSeries = new SimpleXYSeries("weightSeries");

        privezaBrewPrintPlot = (XYPlot) view.findViewById(R.id.brewprint_android_plot);

        // Only the plot background keeps a colour; the border, graph widget and grid backgrounds
        // are made transparent below.
        privezaBrewPrintPlot.getBackgroundPaint().setColor(getContext().getResources().getColor(R.color.xyplot_bg_paint_color));
        privezaBrewPrintPlot.getBorderPaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().getBackgroundPaint()
                .setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().getGridBackgroundPaint().setColor(Color.TRANSPARENT);

        velocityHistorySeries = new SimpleXYSeries("");
        velocityHistorySeries.useImplicitXVals();
        weightHistorySeries = new SimpleXYSeries("");
        weightHistorySeries.useImplicitXVals();

        privezaBrewPrintPlot.getGraphWidget().setPaddingBottom(0);


        privezaBrewPrintPlot.getGraphWidget().getRangeSubGridLinePaint().
                setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().getDomainSubGridLinePaint().
                setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);


        Log.i(TAG, "target weight=" + String.valueOf(targetWeight));
        // Fixed range from 0 to 1.3 times the target, e.g. 0 to 390 for 300 g.
        privezaBrewPrintPlot.setRangeBoundaries(0, targetWeight * 1.3, BoundaryMode.FIXED);
        privezaBrewPrintPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
        // x0_y0 to transparent
        privezaBrewPrintPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.setRangeLabel("");

        privezaBrewPrintPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.BLACK);
        privezaBrewPrintPlot.getGraphWidget().getDomainLabelPaint().setColor(Color.BLACK);

        privezaBrewPrintPlot.getGraphWidget().getDomainOriginLabelPaint()
                .setTextSize(getContext().getResources().getDimension(R.dimen.domain_tick_label_font_size));
        privezaBrewPrintPlot.getGraphWidget().getDomainLabelPaint()
                .setTextSize(getContext().getResources().getDimension(R.dimen.domain_tick_label_font_size));
        privezaBrewPrintPlot.getDomainLabelWidget().getLabelPaint()
                .setTextSize(getContext().getResources().getDimension(R.dimen.domain_label_font_size));


        final boolean IS_PRIMARY = true;
        privezaBrewPrintPlot.getGraphWidget().setRangeAxisLeft(IS_PRIMARY);
        privezaBrewPrintPlot.getGraphWidget().setRangeAxisPosition(IS_PRIMARY, true, 0, "");

        Paint fillPaint = new Paint();
        fillPaint.setAlpha(190);
        // Both gradient ends are the same blue, so the fill is one colour at alpha 190.
        fillPaint.setShader(new LinearGradient(0, 0, 400, 400, Color.rgb(53, 161, 221), Color.rgb(53, 161, 221), Shader.TileMode.CLAMP));


        // Line and points are transparent; only the fill paint set below shows, as the weight
        // area.
        LineAndPointFormatter weightFormatter = new LineAndPointFormatter(
                Color.TRANSPARENT, // linecolor
                Color.TRANSPARENT, // pointcolor
                Color.TRANSPARENT, //fill color
                null); // PLF
        weightFormatter.setFillPaint(fillPaint);

        privezaBrewPrintPlot.addSeries(weightHistorySeries, weightFormatter);


        // The velocity line is white, 2 px wide, with shadows.
        LineAndPointFormatter velocityFormatter = new LineAndPointFormatter(
                Color.rgb(255,255,255), // linecolor
                0, // pointcolor
                null,   // fillcolor
                null); // PLF
        Paint linePaint = velocityFormatter.getLinePaint();
        linePaint.setStrokeWidth(2);
        velocityFormatter.setLinePaint(linePaint);
        velocityFormatter.enableShadows();
        privezaBrewPrintPlot.addSeries(velocityHistorySeries, velocityFormatter);


        privezaBrewPrintPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);


        MyIndexFormat indexFormat = null;

        // Domain values are sample indices. For a 120 s brew the step is 12 and MyIndexFormat gets
        // (120 * 5) / 10 = 60; at 60 s or less it gets 50 and the step is 10.
        if (total_time > 60) {
            privezaBrewPrintPlot.setDomainStepValue(total_time / 10);
            privezaBrewPrintPlot.setTicksPerDomainLabel(5);

            indexFormat = new MyIndexFormat((total_time * 5) / 10);
        } else {
            privezaBrewPrintPlot.setDomainStepValue(10);
            privezaBrewPrintPlot.setTicksPerDomainLabel(5);

            indexFormat = new MyIndexFormat(5 * 10);
        }

        // Over 30 s the domain ends 10 samples past the data, e.g. 45 s gives 235; shorter brews
        // get a fixed width of 160 samples.
        if (total_time > 30) {
            privezaBrewPrintPlot.setDomainBoundaries(0, total_time * 5 + 10, BoundaryMode.FIXED);
            privezaBrewPrintPlot.setDomainRightMax(total_time * 5 + 10);
        } else {
            privezaBrewPrintPlot.setDomainBoundaries(0, 160, BoundaryMode.FIXED);
            privezaBrewPrintPlot.setDomainRightMax(160);
        }

        privezaBrewPrintPlot.getDomainLabelWidget().pack();

        privezaBrewPrintPlot.setRangeLabel("");
        privezaBrewPrintPlot.setRangeValueFormat(new DecimalFormat("#"));
        privezaBrewPrintPlot.setDomainValueFormat(new DecimalFormat("#"));
        PlotStatistics histStats = new PlotStatistics(1000, false);
        // These labels are handed to MyIndexFormat before it becomes the domain value format.
        indexFormat.Labels = new String[]{"0s", "30s", "60s"};
        privezaBrewPrintPlot.getGraphWidget().setDomainValueFormat(indexFormat);

        privezaBrewPrintPlot.addListener(histStats);

        Paint originLinePaint = new Paint();
        originLinePaint.setColor(getResources().getColor(R.color.priveza_black));
        originLinePaint.setStrokeWidth(3);
        privezaBrewPrintPlot.getGraphWidget().setRangeOriginLinePaint(originLinePaint);


        // Redraws at 60 fps, but is not started here; onResume starts it and onDestroy finishes
        // it. The redrawer of an earlier view of this fragment is finished first.
        if (privezaBrewPrintredrawer != null)
            privezaBrewPrintredrawer.finish();
        // The third argument false means the redrawer is created stopped.
        privezaBrewPrintredrawer = new Redrawer(Arrays.asList(new Plot[]{privezaBrewPrintPlot}), 60f, false);
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts redrawing only once a redrawer exists, that is after onCreateView has run.
        if (privezaBrewPrintredrawer != null)
            privezaBrewPrintredrawer.start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the redrawer thread when the fragment is destroyed.
        if (privezaBrewPrintredrawer != null)
            privezaBrewPrintredrawer.finish();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
