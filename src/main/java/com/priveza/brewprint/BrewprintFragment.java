/*
 * Shows one recorded brew as an androidplot chart: the weight samples as a filled area, a velocity
 * line derived from them, and one labelled point per plan step. The constructor derives the run
 * length and the weight ceiling. onCreateView then calls init_priveza_brewprint_plot to configure
 * axes and empty series, and drawPlot to fill them. drawPlot hides the live plot and starts a
 * thread that, after a pause, turns the plot's drawing cache into a clipped image and widens the
 * clip until the whole chart shows. The Redrawer is started in onResume and finished in onDestroy.
 */
package com.priveza.brewprint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import com.priveza.coffeescale.R;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class BrewprintFragment extends Fragment {
    public static final String TAG = "BrewprintFragment";
    /**
     * Multiplies every interpolated velocity value before plotting, so the line sits at 80% of its
     * computed height.
     */
    private final double vScale = 0.8f;

    private BrewprintObject brewprintObject = null;
    View view;
    LinearLayout add_beanStashLayout;
    private FrameLayout brewprintContainerLayout;
    private ImageView brewprintClipImageView;

    private SimpleXYSeries velocitySeries, weightSeries;
    private SimpleXYSeries velocityHistorySeries = null, weightHistorySeries = null;
    private XYPlot privezaBrewPrintPlot = null;
    private Redrawer privezaBrewPrintredrawer;
    private ClipDrawable brewprintClip;

    private double water_weight = 0.;
    /**
     * Counts whole units of five samples, since the constructor divides the sample count by 5 and
     * truncates.
     */
    private int total_time = 0;

    /**
     * Fills the history series from brewprintObject, adds one series per plan step, then starts
     * the reveal thread. It needs the plot and series that init_priveza_brewprint_plot creates.
     */
    public void drawPlot() {
        ArrayList<Double> vHistoryList = new ArrayList<>();
        // A fragment re-created by the framework has no brew. With no brew or five or fewer samples
        // nothing is added and no reveal thread starts.
        if (brewprintObject == null || brewprintObject.weightList.size() <= 5) {
            return;
        } else {
            int history_cnt = 0;
            // Velocity is sampled at every fifth weight: the first value is (w[4] - w[0]) * 5 and
            // the next is (w[9] - w[4]) * 5. For example, w[0] = 0 and w[4] = 2 give 10 before
            // scaling.
            double pre_weight = brewprintObject.weightList.get(0);
            for (int i = 0; i != brewprintObject.weightList.size(); ++i) {
                history_cnt++;
                double weight = brewprintObject.weightList.get(i);
                // A null x uses the implicit x values set in init, so each weight sits at its
                // sample index.
                weightHistorySeries.addLast(null, weight);

                if (history_cnt % 5 == 0) {
                    vHistoryList.add((weight - pre_weight)*5);
                    pre_weight = weight;
                }
            }

            int interpolation_size = 5;
            double[] vHistoryArr = new double[vHistoryList.size()];
            for (int j = 0; j != vHistoryList.size(); ++j)
                vHistoryArr[j] = vHistoryList.get(j);

            // Interpolation runs only with at least five velocity values, that is at least 25
            // weight samples; with fewer, the velocity line stays empty while the weight area is
            // still drawn.
            if (vHistoryArr.length >= interpolation_size) {
                CubicInterpolation1d interp = new CubicInterpolation1d();
                double[] interpV = interp.interpolate(vHistoryArr, interpolation_size);
                Log.i(TAG, "Interped v size" + String.valueOf(interpV.length));
                for (int j = 0; j != interpV.length; j++) {
                    velocityHistorySeries.addLast(null, interpV[j]*vScale);
                }
            }

            ArrayList<BrewprintPlan> planList = brewprintObject.planList;
            for (int i = 0; i != planList.size(); ++i) {
                final BrewprintPlan brewprintPlan = planList.get(i);

                // posX is multiplied by 5 to match the sample-index x axis, the same factor the
                // constructor uses for total_time.
                Number[] planPointWeight = new Number[]{brewprintPlan.posX*5.0, brewprintPlan.posY};
                SimpleXYSeries planSeries = new SimpleXYSeries(Arrays.asList(planPointWeight), SimpleXYSeries.ArrayFormat.XY_VALS_INTERLEAVED, brewprintPlan.title);
                LineAndPointFormatter planSeriesFormat = new LineAndPointFormatter();
                planSeriesFormat.setPointLabelFormatter(new PointLabelFormatter());

                // Once the fragment is detached, the remaining plan points are skipped, but the
                // reveal thread below still starts.
                if (getActivity() == null) {
                    break;
                }

                planSeriesFormat.configure(getActivity(),
                        R.xml.line_point_formatter_with_plf1);

                // Every point of this one-point series is labelled with the plan step's title.
                planSeriesFormat.setPointLabeler(new PointLabeler() {
                    @Override
                    public String getLabel(XYSeries xySeries, int i) {
                        return brewprintPlan.title;
                    }
                });

                privezaBrewPrintPlot.addSeries(planSeries, planSeriesFormat);
            } // for i != planList.size()

            // Hidden while the clipped image takes its place; the drawing cache is what the reveal
            // thread captures.
            privezaBrewPrintPlot.setVisibility(View.INVISIBLE);
            privezaBrewPrintPlot.setDrawingCacheEnabled(true);
            privezaBrewPrintPlot.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            // reveal the cached plot image from left to right
            Thread privezaBrewPrintThread = new Thread() {
                // Clip level from 0 to 10000, advanced by 10 per step, so the loop posts 1000
                // updates about 2 ms apart.
                private int stage = 0;

                @Override
                public void run() {
                    try {
                        // The one-second wait comes before capture, giving the hidden plot time to
                        // lay out and draw into its cache.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    try {
                        // A detached fragment makes getActivity() null here or in the loop; the
                        // outer catch swallows that NullPointerException and ends the reveal.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Taken on the UI thread. A ClipDrawable at level 0 shows
                                    // nothing. Level 10000 shows the whole image.
                                    brewprintClip = new ClipDrawable(
                                            new BitmapDrawable(privezaBrewPrintPlot.getDrawingCache()),
                                            Gravity.LEFT, ClipDrawable.HORIZONTAL );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // After capture, the series are removed so the now visible plot
                                // shows only its frame while the image carries the data.
                                privezaBrewPrintPlot.clear();
                                privezaBrewPrintPlot.setVisibility(View.VISIBLE);
                                brewprintClipImageView.setBackground(brewprintClip);
                                brewprintClipImageView.setVisibility(View.VISIBLE);
                            }
                        });

                        // Runnables posted from this thread run on the UI thread in order, so the
                        // clip built above exists before the first setLevel.
                        while (stage != 10000) {
                            try {
                                Thread.sleep(2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads stage when it runs, not when it was posted, so some
                                    // intermediate levels may be skipped.
                                    brewprintClip.setLevel(stage);
                                }
                            });
                            stage += 10;
                        }
                    } catch (Exception e) {

                    }
                }
            };
            privezaBrewPrintThread.start();
        }
    } // drawPlot

    /**
     * Draws v into a new ARGB bitmap at its layout-param size. Both must be positive pixel sizes,
     * because MATCH_PARENT and WRAP_CONTENT are negative and Bitmap.createBitmap rejects them.
     */
    public Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap( v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);
        return b;
    }

    /**
     * Creating an weight/velocity plot
     * */
    public void init_priveza_brewprint_plot(View v) {
        // Builds the empty series and styles the plot. It reads water_weight and total_time, so it
        // must run after the constructor has set them.
        velocitySeries = new SimpleXYSeries("velocitySeries");
        weightSeries = new SimpleXYSeries("weightSeries");

        // initialize our XYPlot reference:
        privezaBrewPrintPlot = (XYPlot) v.findViewById(R.id.brewprint_android_plot);
        velocityHistorySeries = new SimpleXYSeries("");
        velocityHistorySeries.useImplicitXVals();
        weightHistorySeries = new SimpleXYSeries("");
        weightHistorySeries.useImplicitXVals();

        //Plot Grid
        privezaBrewPrintPlot.getGraphWidget().getRangeSubGridLinePaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().getDomainSubGridLinePaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
        // The y axis is fixed to 0 through the brew's water weight, so weights above it are drawn
        // outside the range.
        privezaBrewPrintPlot.setRangeBoundaries(0, water_weight, BoundaryMode.FIXED);
        privezaBrewPrintPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.setRangeLabel("");
        privezaBrewPrintPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().getDomainOriginLabelPaint().setColor(Color.BLACK);
        privezaBrewPrintPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.TRANSPARENT);
        privezaBrewPrintPlot.getGraphWidget().setRangeAxisLeft(true);
        privezaBrewPrintPlot.getGraphWidget().setRangeAxisPosition(true, true, 0, "");

        // -----------------------------------------------------------------------------------
        // setup the weight history plot:

        Paint weightHistoryLineFill = new Paint();
        // Both gradient ends use the same colour, so the fill is one flat blue at alpha 190.
        weightHistoryLineFill.setAlpha(190);
        weightHistoryLineFill.setShader(new LinearGradient(0, 0, 400, 400, Color.rgb(53, 161, 221), Color.rgb(53, 161, 221), Shader.TileMode.CLAMP));

        // Line and point colours of 0 are transparent, so the weight series shows only through its
        // fill paint.
        LineAndPointFormatter weightHistoryFormat = new LineAndPointFormatter(0, /*line color*/
                0, /*point color*/
                0, /*fill color (none)*/
                null);
        weightHistoryFormat.setFillPaint(weightHistoryLineFill);
        privezaBrewPrintPlot.addSeries(weightHistorySeries, weightHistoryFormat);

        // -----------------------------------------------------------------------------------
        // setup the velocity history plot:
        LineAndPointFormatter velocityHistoryFormat = new LineAndPointFormatter(Color.rgb(255, 255, 255), 0, null, null);
        Paint velocityLinePaint = velocityHistoryFormat.getLinePaint();
        velocityLinePaint.setStrokeWidth(2f);
        velocityHistoryFormat.setLinePaint(velocityLinePaint);
        velocityHistoryFormat.enableShadows();

        privezaBrewPrintPlot.addSeries(velocityHistorySeries, velocityHistoryFormat);

        // -----------------------------------------------------------------------------------
        privezaBrewPrintPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);
        // More than 90 units gives a domain step of 5, otherwise 10; for example, 600 samples give
        // total_time 120 and step 5.
        if (total_time > 90) {
            privezaBrewPrintPlot.setDomainStepValue(5);
        } else {
            privezaBrewPrintPlot.setDomainStepValue(10);
        }
        Log.i(TAG, "init plot, total time " + String.valueOf(total_time));

        // The x axis is measured in samples, so the bound is total_time * 5 + 10. For example, 300
        // samples give 0 to 310, and any run of 30 units or fewer (under 155 samples) uses the
        // fixed 0 to 160.
        if (total_time > 30) {
            privezaBrewPrintPlot.setDomainBoundaries(0, total_time*5+10, BoundaryMode.FIXED);
            privezaBrewPrintPlot.setDomainRightMax(total_time*5+10);
        } else {
            privezaBrewPrintPlot.setDomainBoundaries(0, 160, BoundaryMode.FIXED);
            privezaBrewPrintPlot.setDomainRightMax(160);
        }

        privezaBrewPrintPlot.setTicksPerDomainLabel(1);
        privezaBrewPrintPlot.getDomainLabelWidget().pack();
        privezaBrewPrintPlot.setRangeLabel("");
        privezaBrewPrintPlot.setRangeValueFormat(new DecimalFormat("#"));
        privezaBrewPrintPlot.setDomainValueFormat(new DecimalFormat("#"));

        // plot statistics listener:
        PlotStatistics plotStats = new PlotStatistics(1000,false);

        MyIndexFormat indexFormat = new MyIndexFormat(50);
        indexFormat.Labels = new String[] {"0s", "30s", "60s"};

        // Set on the graph widget after the DecimalFormat above, it is the domain format in effect
        // when the plot draws.
        privezaBrewPrintPlot.getGraphWidget().setDomainValueFormat(indexFormat);
        privezaBrewPrintPlot.addListener(plotStats);

        // Setup the privezaBrewPrintredrawer; the one of an earlier view of this fragment is
        // finished first.
        if (privezaBrewPrintredrawer != null)
            privezaBrewPrintredrawer.finish();
        // Built at 60 redraws per second and not started; onResume starts it.
        privezaBrewPrintredrawer = new Redrawer(Arrays.asList(new Plot[] { privezaBrewPrintPlot }), 60, false);
    }


    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Used by the framework when it re-creates the fragment; such an instance draws no brew.
     */
    public BrewprintFragment() {
    }

    /**
     * bpObject must not be null; it must hold a weight list and a parse object with a
     * "waterWeight" value. For example, 303 samples give total_time 60.
     */
    public BrewprintFragment(BrewprintObject bpObject) {
        brewprintObject = bpObject;
        total_time = (int)(brewprintObject.weightList.size()/5.);
        water_weight = brewprintObject.brewprintParseObject.getDouble("waterWeight");

        Log.i(TAG, "Total time " + String.valueOf(total_time));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_brewprint, container, false);
        brewprintContainerLayout = (FrameLayout)view.findViewById(R.id.brewprint_container);
        brewprintClipImageView = (ImageView) view.findViewById(R.id.brewprint_clip);

        // The image view starts transparent; the reveal thread later sets the clipped snapshot as
        // its background.
        brewprintClipImageView.setImageResource(android.R.color.transparent);

        // init plot
        init_priveza_brewprint_plot(view);

        // Must follow init_priveza_brewprint_plot, which creates the series and plot that drawPlot
        // fills.
        drawPlot();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (privezaBrewPrintredrawer != null)
            privezaBrewPrintredrawer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (privezaBrewPrintredrawer != null)
            privezaBrewPrintredrawer.finish();
    }
}
