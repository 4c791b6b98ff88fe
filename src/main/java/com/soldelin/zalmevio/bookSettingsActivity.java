/*
 * Lets a reader choose font size, brightness and background, and previews the choice in a small
 * WebView. Starting values come from the launching Intent, which must carry extras; buttons and
 * seek bars then update the fields and the preview. The chosen values reach the caller only
 * through the result built in onBackPressed, where isSettings marks it as a settings result.
 */
package com.soldelin.zalmevio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class bookSettingsActivity extends Activity {
    private Button whiteButton;
    private Button sepiaButton;
    private Button nightButton;
    /**
     * Background codes are 0 for white and 1 for night, and any other value means sepia; the sepia
     * button sets 2.
     */
    private int background,fontSize;
    private WebView sampleView;
    /**
     * Brightness is a seek-bar value from 0 to 100; the preview alpha is brightness divided by
     * 100.
     */
    private float brightness;
    private SeekBar brightnessSeekBar;
    private SeekBar fontSeekBar;
    private boolean arabic;
    String pageHtml = "";
    String contentHtml = "";
    @Override
    public void onBackPressed()
    {
        System.out.println("onBackPressed");
        // The superclass is not called; the result is set and the screen finished directly, so
        // every back press returns the current values.
        Intent result=new Intent();
        result.putExtra("isSettings", true);
        result.putExtra("background", background);
        result.putExtra("fontSize", fontSize);
        result.putExtra("brightness", brightness);
        setResult(Activity.RESULT_OK,result);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.settings_phone);
        super.onCreate(savedInstanceState);
        Bundle extras=getIntent().getExtras();
        fontSize=extras.getInt("fontSize");
        brightness=extras.getFloat("brightness");
        background=extras.getInt("currentBack");
        arabic=extras.getBoolean("isArabic");
        // Integer division turns the setting into a WebView font size; for example, a fontSize of
        // 60 gives 10, and any value under 6 gives 0.
        int divide=fontSize/6;
        TextView fontText= (TextView) findViewById(R.id.Text_font);
        TextView brightnessText= (TextView) findViewById(R.id.Text_brightness);
        TextView backText= (TextView) findViewById(R.id.Textback);
        brightnessSeekBar =(SeekBar) findViewById(R.id.seekBarbright);
        fontSeekBar=(SeekBar) findViewById(R.id.seekBarfont);
        // SeekBar's default maximum is 100, so a starting fontSize above 100 shows as a full bar
        // while the field keeps the passed value.
        fontSeekBar.setProgress(fontSize);
        // The cast truncates a fractional brightness for the bar only; the field keeps the
        // fraction until the bar is moved.
        brightnessSeekBar.setProgress((int) brightness);
        sepiaButton=(Button)findViewById(R.id.button_sepia);
        nightButton=(Button)findViewById(R.id.button_night);
        whiteButton=(Button)findViewById(R.id.button_white);
        sampleView=(WebView)findViewById(R.id.sample_view);
        sampleView.getSettings().setJavaScriptEnabled(true);
        if(arabic){
            whiteButton.setText("خلفية بيضاء");
            fontText.setText("        حجم الخط           ");
            brightnessText.setText("        قوة الضوء           ");
            backText.setText("        خلفية القراءة           ");
            // contentHtml is built once here, so its size attribute keeps the starting value;
            // later font changes act only through setDefaultFontSize.
            contentHtml = "<p><i><font size='"+divide+"'>حجم الخط</font></i></p>";
        }else{
            whiteButton.setText("White mode");
            fontText.setText("Font Size");
            brightnessText.setText("Brightness");
            backText.setText("Background");
            contentHtml = "<p><i><font size='"+divide+"'>font size</font></i></p>";
        }
        // pageHtml is a whole document that is placed inside a further rtl wrapper at load time,
        // so the preview always lays out right to left.
        if(background== 0){//white
            pageHtml= "<html><body style='color: #000000; background-color: #ffffff'><h2>"+contentHtml+"</h2></body></html>";
        }else if(background== 1){
            pageHtml=
                    "<html><body style='color: #ffffff; background-color: #000000'><h2>"+contentHtml+"</h2></body></html>";
        }else{
            pageHtml=
                    "<html><body style='color: #000000; background-color: #FFF8E5'><h2>"+contentHtml+"</h2></body></html>";
        }
        sampleView.loadDataWithBaseURL(null,"<html dir='rtl'><body>"+pageHtml+"</body></html>","text/html", "utf-8", null);
        float currentBrightnessSet=brightness/100;
        System.out.println( "currentBrightnessSet: "+currentBrightnessSet);
        // An alpha of 0 makes the preview invisible and 1 makes it fully opaque; for example,
        // brightness 75 gives 0.75.
        sampleView.setAlpha(currentBrightnessSet);

        int divideFont=fontSize/6;
        sampleView.getSettings().setDefaultFontSize(divideFont);

        // Each background button rebuilds pageHtml, reloads the preview and sets background, which
        // onBackPressed then returns.
        whiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sampleView.setBackgroundColor(-1);
                pageHtml= "<html><body style='color: #000000; background-color: #ffffff'><h2>"+contentHtml+"</h2></body></html>";
                sampleView.loadDataWithBaseURL(null,"<html dir='rtl'><body>"+pageHtml+"</body></html>","text/html", "utf-8", null);
                background=0;
            }
        });
        if(arabic){
            nightButton.setText("خلفية ليلية");
        }else{
            nightButton.setText("night mode");
        }
        nightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                background=1;
                pageHtml=
                        "<html><body style='color: #ffffff; background-color: #000000'><h2>"+contentHtml+"</h2></body></html>";
                sampleView.loadDataWithBaseURL(null,"<html dir='rtl'><body>"+pageHtml+"</body></html>","text/html", "utf-8", null);
                sampleView.setBackgroundColor(-16777216);
            }
        });
        if(arabic){
            sepiaButton.setText("خلفية هادئة");
        }else{
            sepiaButton.setText("sepia mode");
        }
        sepiaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageHtml=
                        "<html><body style='color: #000000; background-color: #FFF8E5'><h2>"+contentHtml+"</h2></body></html>";
                sampleView.loadDataWithBaseURL(null,"<html dir='rtl'><body>"+pageHtml+"</body></html>","text/html", "utf-8", null);
                sampleView.setBackgroundColor(Color.parseColor("#FFF8E5"));
                background=2;
            }
        });
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The listener is attached after the initial setProgress, so that call does not
                // run it; only later changes, including user drags, update brightness.
                brightness=i;
                float currentBrightness=brightness/100;
                System.out.println( "currentBrightnessSet: "+currentBrightness);
                sampleView.setAlpha(currentBrightness);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                System.out.println(".....222.......");
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println(".....111.......");
            }
        });
        // The maximum is set after the starting progress, but both limits are 100, so the initial
        // bar is unchanged.
        fontSeekBar.setMax(100);
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                System.out.println(".....333......."+i);
                // Only the WebView default font size follows the bar; for example, progress 45
                // gives 7.
                fontSize=i;
                int divideFont=fontSize/6;
                sampleView.getSettings().setDefaultFontSize(divideFont);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                System.out.println(".....222.......");
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                System.out.println(".....111.......");
            }
        });
    }
}
