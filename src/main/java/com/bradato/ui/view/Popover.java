/*
 * Overlays an anchor ViewGroup with a transparent, full-size layout. It places a content panel
 * beside an anchor rectangle, adds an arrow pointing at the rectangle, and fades the result in and
 * out. On top of this it builds several reader panels: dictionary search, reading settings,
 * creating and editing notes, highlight colour buttons and a timer toggle. A caller constructs it
 * with a layout resource, may set the content size, delegates and drawables, calls one or more
 * panel builders, and then calls showFromRect. The popover goes away through dismiss, a touch that
 * reaches the overlay, or a save button. The animating flag is shared by showFromRect, dismiss and
 * onTouch, so a running fade blocks a second fade and blocks touch dismissal. Panel controls
 * forward user actions to the ReaderListener from setPopDelegate, and note saves go through
 * NotesDao.
 */
package com.bradato.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;
import com.soldelin.zalmevio.BookReader;
import com.soldelin.zalmevio.NotesDao;
import com.soldelin.zalmevio.R;
import com.soldelin.zalmevio.ReaderListener;
import com.soldelin.zalmevio.epub.BookManifest;
import com.soldelin.zalmevio.epub.BookSource;
import com.soldelin.zalmevio.epub.ManifestItem;
import com.soldelin.zalmevio.epub.SpineItem;
import com.solbetor.DictionaryDatabaseHelper;
import com.solbetor.DictionaryEntry;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Popover extends RelativeLayout
    implements View.OnTouchListener
{

    /**
     * Panel that holds the inflated layout and every control the panel builders add. Together with
     * the arrow image it makes up the popover's children, and dismiss empties it before detaching.
     */
    private RelativeLayout contentLayout;
    /**
     * Screen rectangle of the anchor group, captured in showFromRect. Every candidate rect and
     * arrow position is measured from its top-left corner, not from the screen origin.
     */
    private Rect boundsRect;
    /**
     * Arrow drawable ids, seeded from the static defaults in initViews. Only addArrowImage reads
     * them, so a setter call takes effect at the next showFromRect.
     */
    private int arrowUpRes;
    private int arrowDownRes;
    private int arrowLeftRes;
    private int arrowRightRes;
    private int backgroundRes;
    /**
     * The ViewGroup this popover adds itself to in showFromRect and removes itself from in
     * dismiss, so showFromRect has to run before dismiss.
     */
    private ViewGroup anchorGroup;
    /**
     * Receives the settings, note and timer actions. It must be set before those controls are
     * used, because their handlers call it without a null check.
     */
    private ReaderListener popDelegate;
    private PopoverDelegate delegate;
    /**
     * contentSize is the size as the caller gave it. paddedContentSize adds the panel padding and
     * caps the candidate rects. A zero dimension means no cap, so the panel takes all the space on
     * that side.
     */
    private Point contentSize;
    private Point paddedContentSize;
    /**
     * True from the start of a fade until its onAnimationEnd. While it is true, a new fade is not
     * started and touches do not dismiss.
     */
    private boolean animating;
    /**
     * Duration in milliseconds used by both the fade-in and the fade-out; 300 unless
     * setFadeAnimationTime changes it.
     */
    private int fadeDuration;
    /**
     * True while the search input shows the placeholder message. The first touch clears the text
     * and sets it false, and a search click sets it true again.
     */
    public boolean placeholderShown;
    /**
     * Candidate panel rects keyed by direction bit (1, 2, 4 or 8). computeCandidates rebuilds the
     * map on every showFromRect.
     */
    private Map<Integer, Rect> candidateRects;
    public WebView webView;
    private String keyword;
    private int offset;
    private int nodeCount;
    private int highlightCount;
    /**
     * Background of timerImage cast to AnimationDrawable. setTimerInfo and the toggle handler
     * fetch it again before each start or stop.
     */
    private AnimationDrawable timerAnimation;

    /**
     * Static defaults that initViews copies into the instance fields, so changing them affects
     * only popovers constructed afterwards.
     */
    public static int backgroundDrawableId = R.drawable.background_popover;
    public static int arrowUpDrawableId = R.drawable.icon_popover_arrow_up;
    public static int arrowDownDrawableId = R.drawable.icon_popover_arrow_down;
    public static int arrowLeftDrawableId = R.drawable.icon_popover_arrow_left;
    public static int arrowRightDrawableId = R.drawable.icon_popover_arrow_right;
    public ImageButton searchButton;

    /**
     * Created in initViews but attached to the panel only by setupSearchBar.
     */
    EditText searchInput;

    public SeekBar brightnessBar, fontSizeBar;

    public Button sepiaModeButton, nightModeButton, whiteModeButton;

    private ImageView timerImage;

    private TextView titleView, subtitleView, footerView;
    private ImageButton toggleButton;
    /**
     * Book location data stored by addColorButtons so the yellow button's handler can open the
     * current spine item later.
     */
    BookSource bookSpine;
    BookManifest bookManifest;
    String basePath;
    int spineIndex;
    /**
     * startIndex, endIndex, chapterIndex and highlightId identify the text range of a note.
     * addSaveNewButton and showNoteEditor write them, and the save handlers read them when
     * clicked.
     */
    public int startIndex;
    public int endIndex;
    public int chapterIndex;
    public int highlightId;
    public String noteText;
    public int noteRowId;
    /**
     * -1 means the new-note save handler adds no page suffix to the note text.
     */
    public int pageNumber = -1;
    private ImageView iconView;
    private TextView labelView1, labelView2;
    int fontSizeProgress = 0;
    /**
     * Tracks the note editor's current text through its TextWatcher. The save handler compares it
     * with noteText to decide between delete, replace and no change.
     */
    public String editedText = "";
    float alpha = 0;
    /**
     * Position of anchorGroup inside its own parent, recorded by showFromRect; -1 until then.
     */
    int anchorIndex = -1;

    /**
     * Lifecycle callbacks. onWillShow runs first in showFromRect; onDidShow runs after placement
     * or at the end of the fade. onWillDismiss runs at the start of dismiss, and canDismiss runs
     * after the popover has been detached; its boolean result is not used in this class.
     */
    public static interface PopoverDelegate {
        /**
         * Notifies the delegate that the popover view will show.
         */
        public void onWillShow(Popover popoverView);

        /**
         * Notifies the delegate that the popover view did show.
         */
        public void onDidShow(Popover popoverView);

        /**
         * Notifies the delegate that the popover view will get hidden.
         */
        public void onWillDismiss(Popover popoverView);

        /**
         * Notifies the delegate that the popover view has been removed from its parent.
         */
        public boolean canDismiss(Popover popoverView);
    }

    /**
     * Sets the default state, then inflates resourceId and hands the result to initViews, which
     * wraps it in contentLayout. Nothing is attached to a window until showFromRect.
     */
    public Popover(Context context, int resourceId)
    {
        super(context);
        popDelegate = null;
        delegate = null;
        contentSize = new Point(0, 0);
        paddedContentSize = new Point(0, 0);
        animating = false;
        fadeDuration = 300;
        placeholderShown = true;

        // The null root means the inflated root's own layout params are not applied. initViews
        // adds the view to contentLayout with MATCH_PARENT in both directions instead.
        View popoverView = inflate(context, resourceId, null);
        initViews(popoverView);
    }

    /**
     * Converts a view to screen coordinates, the form showFromRect expects for its anchor rect.
     * Example: a 300x50 view whose top-left is at screen (20, 100) gives Rect(20, 100, 320, 150).
     */
    public static Rect screenRectOf(View view)
    {
        int i[] = new int[2];
        view.getLocationOnScreen(i);
        return new Rect(i[0], i[1], i[0] + view.getWidth(), i[1] + view.getHeight());
    }

    /**
     * Returns the size without the panel padding; the padded value is kept separately for
     * placement.
     */
    public Point getContentSizeForViewInPopover()
    {
        return contentSize;
    }

    public PopoverDelegate getDelegate()
    {
        return delegate;
    }

    public int getFadeAnimationTime()
    {
        return fadeDuration;
    }

    /**
     * @return the keyword
     */
    public String getKeyword()
    {
        return keyword;
    }

    ReaderListener getPopDelegate()
    {
        return popDelegate;
    }

    public int getPopoverArrowDownDrawable()
    {
        return arrowDownRes;
    }

    public int getPopoverArrowLeftDrawable()
    {
        return arrowLeftRes;
    }

    public int getPopoverArrowRightDrawable()
    {
        return arrowRightRes;
    }

    public int getPopoverArrowUpDrawable()
    {
        return arrowUpRes;
    }

    public int getPopoverBackgroundDrawable()
    {
        return backgroundRes;
    }

    public int gethighlightNumber()
    {
        return highlightCount;
    }

    public int getnumberOfNodes()
    {
        return nodeCount;
    }

    public int getoffsetNumber()
    {
        return offset;
    }

    // Touching the area outside the content dismisses the popover.
    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        // Touches that arrive during a fade are still consumed but never dismiss. The listener is
        // registered only on this layout in initViews, so view is normally the overlay itself.
        if (!animating)
        {
            if (view == this)
            {
                dismiss(true);
            }

        }
        // Every path returns true, so the event is consumed and does not reach the views beneath
        // the full-size overlay.
        return true;
    }

    /**
     * The rect is relative to boundsRect and is used directly as margins. This popover fills the
     * anchor group and boundsRect is that group's screen rect, so the panel lands at the intended
     * screen position.
     */
    private void placeContent(Rect rect)
    {
        android.widget.RelativeLayout.LayoutParams layoutparams = new
        android.widget.RelativeLayout.LayoutParams
        (rect.width(), rect.height());
        layoutparams.leftMargin = rect.left;
        layoutparams.topMargin = rect.top;
        addView(contentLayout, layoutparams);
    }

    private void computeCandidates(Rect rect, int directions)
    {
        // Bit 1 requests a panel below the anchor, 2 above, 8 to the left and 4 to the right; only
        // the requested bits get an entry. Example: directions 3 yields below and above. A value
        // with none of these bits leaves the map empty, and getBestRect then returns null, so
        // showFromRect needs at least one bit.
        candidateRects = new HashMap<Integer, Rect>();
        if ((directions & 1) != 0)
        {
            candidateRects.put(Integer.valueOf(1), computeBelowRect(rect));
        }
        if ((directions & 0x2) != 0)
        {
            candidateRects.put(Integer.valueOf(2), computeAboveRect(rect));
        }
        if ((directions & 8) != 0)
        {
            candidateRects.put(Integer.valueOf(8), computeLeftRect(rect));
        }
        if ((directions & 4) != 0)
        {
            candidateRects.put(Integer.valueOf(4), computeRightRect(rect));
        }
    }

    /**
     * The direction chooses the arrow drawable and puts the arrow on the anchor edge facing the
     * panel, sized to the drawable's intrinsic size. It is added after the panel, so it draws over
     * the panel's edge where the two meet. A direction other than 1, 2, 4 or 8 leaves the drawable
     * null and adds a 0x0 image.
     */
    private void addArrowImage(Rect rect, Integer direction)
    {
        ImageView imageview;
        Drawable drawable;
        android.widget.RelativeLayout.LayoutParams layoutparams;
        imageview = new ImageView(getContext());
        drawable = null;
        int left = 0;
        int top = 0;
        int arrowHeight = 0;
        int arrowWidth = 0;
        if (direction.intValue() == 1)
        {
            drawable = getResources().getDrawable(arrowUpRes);
            arrowWidth = drawable.getIntrinsicWidth();
            arrowHeight = drawable.getIntrinsicHeight();
            // Centres the arrow on the anchor horizontally, with its top on the anchor's bottom,
            // the same line as the panel's top. Example: anchor centerX 400, arrow 30 wide, bounds
            // left 0: left = 400 - 15 = 385.
            left = (rect.centerX() - arrowWidth / 2) - boundsRect.left;
            top = rect.bottom - boundsRect.top;
        }
        else
        {
            if (direction.intValue() == 2)
            {
                drawable = getResources().getDrawable(arrowDownRes);
                arrowWidth = drawable.getIntrinsicWidth();
                arrowHeight = drawable.getIntrinsicHeight();
                left = (rect.centerX() - arrowWidth / 2) - boundsRect.left;
                // For a panel above the anchor, the arrow's bottom edge sits on the anchor's top
                // edge, matching the panel's bottom.
                top = (rect.top - arrowHeight) - boundsRect.top;
            }
            else
            {
                if (direction.intValue() == 4)
                {
                    drawable = getResources().getDrawable(arrowLeftRes);
                    arrowWidth = drawable.getIntrinsicWidth();
                    arrowHeight = drawable.getIntrinsicHeight();
                    // For a panel to the right, the arrow's left edge starts at the anchor's right
                    // edge and is centred vertically on the anchor.
                    left = rect.right - boundsRect.left;
                    top = (rect.centerY() - arrowHeight / 2) - boundsRect.top;
                }
                else
                {
                    if (direction.intValue() == 8)
                    {
                        drawable = getResources().getDrawable(arrowRightRes);
                        arrowWidth = drawable.getIntrinsicWidth();
                        arrowHeight = drawable.getIntrinsicHeight();
                        // For a panel to the left, the arrow ends at the anchor's left edge, so
                        // its left is the anchor's left minus the arrow width.
                        left = (rect.left - arrowWidth) - boundsRect.left;
                        top = (rect.centerY() - arrowHeight / 2) - boundsRect.top;
                    }
                }
            }
        }
        imageview.setImageDrawable(drawable);
        layoutparams = new android.widget.RelativeLayout.LayoutParams
        (arrowWidth, arrowHeight);
        layoutparams.leftMargin = left;
        layoutparams.topMargin = top;
        addView(imageview, layoutparams);
    }

    private Rect computeBelowRect(Rect rect)
    {
        // Available area below the anchor is the full bounds width by the space under the anchor.
        // A positive padded size smaller than that shrinks it; a larger one does not. Example:
        // bounds top 0, height 1000, anchor bottom 700 gives 300; padded height 200 gives 200,
        // padded height 500 stays 300.
        int width = boundsRect.width();
        if (width < 0)
        {
            width = 0;
        }
        int height = boundsRect.height() - (rect.bottom - boundsRect.top);
        if (height < 0)
        {
            height = 0;
        }
        if (paddedContentSize.x > 0 && paddedContentSize.x < width)
        {
            width = paddedContentSize.x;
        }
        if (paddedContentSize.y > 0 && paddedContentSize.y < height)
        {
            height = paddedContentSize.y;
        }
        // Centers the content under the anchor, then clamps it inside the bounds. Example: bounds
        // 800 wide at left 0, padded width 300, anchor centerX 750: left = 750 - 150 = 600; 600 + 300
        // > 800, so left = 500.
        int left = rect.centerX() - boundsRect.left - width / 2;
        if (left < 0)
        {
            left = 0;
        }
        else
        {
            if (left + width > boundsRect.width())
            {
                left = boundsRect.width() - width;
            }
        }
        // The top sits on the anchor's bottom and is not clamped; only the height was limited to
        // the space below.
        int top = rect.bottom - boundsRect.top;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Builds the panel around the inflated view and creates the controls the panel builders attach
     * later. It runs once, from the constructor.
     */
    private void initViews(View popoverView)
    {
        setBackgroundColor(Color.TRANSPARENT);
        // The overlay listens to its own touches; onTouch turns them into a dismiss.
        setOnTouchListener(this);
        backgroundRes = backgroundDrawableId;
        arrowUpRes = arrowUpDrawableId;
        arrowDownRes = arrowDownDrawableId;
        arrowLeftRes = arrowLeftDrawableId;
        arrowRightRes = arrowRightDrawableId;
        contentLayout = new RelativeLayout(getContext());
        // backgroundRes is applied here, so the background drawable is fixed when the popover is
        // constructed.
        contentLayout.setBackgroundDrawable(getResources().getDrawable(backgroundRes));
        contentLayout.addView(popoverView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // These views are created here but not attached. setwebViewContent, setupSearchBar and the
        // other builders add the ones they need to contentLayout.
        webView = new WebView(getContext());
        searchButton = new ImageButton(getContext());

        searchInput = new EditText(getContext());

        // These lookups return null when the inflated layout lacks the id. bindSettingsControls
        // needs seekBar1, seekBar2, button1 to button3 and TextView1 to TextView3, and
        // setTimerInfo needs textView1 to textView3 and imageView1.
        brightnessBar = (SeekBar) contentLayout.findViewById(R.id.seekBar1);
        fontSizeBar = (SeekBar) contentLayout.findViewById(R.id.seekBar2);

        iconView = new ImageView(getContext());
        labelView1 = new TextView(getContext());
        labelView2 = new TextView(getContext());

        sepiaModeButton = (Button) contentLayout.findViewById(R.id.button3);
        nightModeButton = (Button) contentLayout.findViewById(R.id.button2);
        whiteModeButton = (Button) contentLayout.findViewById(R.id.button1);

        titleView = (TextView) contentLayout.findViewById(R.id.textView1);
        subtitleView = (TextView) contentLayout.findViewById(R.id.textView2);
        footerView = (TextView) contentLayout.findViewById(R.id.textView3);

        System.out.println("on create timer Activity");
        timerImage = (ImageView) contentLayout.findViewById(R.id.imageView1);

    }

    private Rect computeAboveRect(Rect rect)
    {
        int width = boundsRect.width();
        if (width < 0)
        {
            width = 0;
        }
        // Available height above the anchor is the distance from the bounds' top to the anchor's
        // top, floored at 0.
        int height = rect.top - boundsRect.top;
        if (height < 0)
        {
            height = 0;
        }
        if (paddedContentSize.x > 0 && paddedContentSize.x < width)
        {
            width = paddedContentSize.x;
        }
        if (paddedContentSize.y > 0 && paddedContentSize.y < height)
        {
            height = paddedContentSize.y;
        }
        // Centred on the anchor and clamped horizontally the same way as computeBelowRect.
        int left = rect.centerX() - boundsRect.left - width / 2;
        if (left < 0)
        {
            left = 0;
        }
        else
        {
            if (left + width > boundsRect.width())
            {
                left = boundsRect.width() - width;
            }
        }
        // The bottom edge meets rect.top. Example: anchor top 500, bounds top 100, height capped
        // at 250: top = 400 - 250 = 150, so the content spans 150 to 400.
        int top = (rect.top - boundsRect.top) - height;
        return new Rect(left, top, left + width, top + height);
    }

    private Rect computeLeftRect(Rect rect)
    {
        // Available width is the distance from the bounds' left edge to the anchor's left edge,
        // and the height is the full bounds height, both capped by a positive padded size.
        int width = rect.left - boundsRect.left;
        if (width < 0)
        {
            width = 0;
        }
        int height = boundsRect.height();
        if (height < 0)
        {
            height = 0;
        }
        if (paddedContentSize.x > 0 && paddedContentSize.x < width)
        {
            width = paddedContentSize.x;
        }
        if (paddedContentSize.y > 0 && paddedContentSize.y < height)
        {
            height = paddedContentSize.y;
        }
        // The panel's right edge meets the anchor's left edge. Example: anchor left 500, bounds
        // left 0, width capped at 300: left = 200, so the panel spans 200 to 500.
        int left = rect.left - boundsRect.left - width;
        // Centres vertically on the anchor, then clamps. Example with bounds height 600 and panel
        // height 200: centre offset 50 gives -50, clamped to 0. Centre offset 580 gives 480, and
        // 480 + 200 > 600, so top = 400.
        int top = rect.centerY() - boundsRect.top - height / 2;
        if (top < 0)
        {
            top = 0;
        }
        else
        {
            if (top + height > boundsRect.height())
            {
                top = boundsRect.height() - height;
            }
        }
        return new Rect(left, top, left + width, top + height);
    }

    private Rect computeRightRect(Rect rect)
    {
        // Available width is the space from the anchor's right edge to the bounds' right edge.
        // Example: bounds 800 wide at left 0, anchor right 600 gives 200.
        int width = boundsRect.width() - (rect.right - boundsRect.left);
        if (width < 0)
        {
            width = 0;
        }
        int height = boundsRect.height();
        if (height < 0)
        {
            height = 0;
        }
        if (paddedContentSize.x > 0 && paddedContentSize.x < width)
        {
            width = paddedContentSize.x;
        }
        if (paddedContentSize.y > 0 && paddedContentSize.y < height)
        {
            height = paddedContentSize.y;
        }
        // The panel starts at the anchor's right edge and is centred and clamped vertically like
        // computeLeftRect.
        int left = rect.right - boundsRect.left;
        int top = rect.centerY() - boundsRect.top - height / 2;
        if (top < 0)
        {
            top = 0;
        }
        else
        {
            if (top + height > boundsRect.height())
            {
                top = boundsRect.height() - height;
            }
        }
        return new Rect(left, top, left + width, top + height);
    }

    // Picks the direction whose candidate rect has the largest area.
    private Integer getBestRect()
    {
        // A later key replaces best only when its area is strictly larger, so a tie keeps the key
        // the HashMap yielded first. Example: below 800x300 = 240000 beats above 800x200 = 160000.
        // An empty map returns null.
        Rect bestRect;
        Integer best = null;
        Integer key;
        for (Iterator iterator = candidateRects.keySet().iterator(); iterator.hasNext();)
        {
            key = (Integer) iterator.next();
            if (best != null)
            {
                bestRect = candidateRects.get(best);
                Rect candidate = candidateRects.get(key);
                int bestArea = bestRect.width() * bestRect.height();
                int area = candidate.width()
                    * candidate.height();
                if (bestArea >= area)
                {
                    continue;
                }
            }
            best = key;
        }

        return best;
    }

    /**
     * Inputs of zero or one character return an empty list without a query. The helper is created
     * for every call and closed before returning, even when no query runs.
     */
    public ArrayList<DictionaryEntry> searchWords(String input)
    {
        DictionaryDatabaseHelper mDbHelper = new DictionaryDatabaseHelper(getContext());
        ArrayList<DictionaryEntry> entries = new ArrayList<DictionaryEntry>();
        if (input.length() > 1)
        {
            // Strips eight combining marks and rewrites several alef forms to the plain alef. The
            // prefix test and the database lookup then see a single spelling of the word.
            String noDiacresis = input;
            noDiacresis = noDiacresis.replaceAll("َ", "");
            noDiacresis = noDiacresis.replaceAll("ً", "");
            noDiacresis = noDiacresis.replaceAll("ِ", "");
            noDiacresis = noDiacresis.replaceAll("ٍ", "");
            noDiacresis = noDiacresis.replaceAll("ُ", "");
            noDiacresis = noDiacresis.replaceAll("ٌ", "");
            noDiacresis = noDiacresis.replaceAll("ْ", "");
            noDiacresis = noDiacresis.replaceAll("ّ", "");
            noDiacresis = noDiacresis.replaceAll("أ", "ا");
            noDiacresis = noDiacresis.replaceAll("إ", "ا");
            noDiacresis = noDiacresis.replaceAll("أ", "ا");
            noDiacresis = noDiacresis.replaceAll("آ", "ا");
            // Stripping can shorten the word, so a one-character result gives an empty
            // secondLetter and cannot match the two-letter prefix.
            String firstLetter = noDiacresis.substring(0, 1);
            String secondLetter = noDiacresis.length() > 1 ? noDiacresis.substring(1, 2) : "";
            System.out.println("firstLetter: " + firstLetter + ", secondLetter: " + secondLetter);
            System.out.println("firstLetter.compareTo(aleph) : " + firstLetter.compareTo("ا")
                + " secondLetter.compareTo(lam) "
                + secondLetter.compareTo("ل"));
            // A normalized word that begins with alef then lam and has at least 4 characters goes
            // to searchStripped; every other word goes to searchWithArticle. Example: a
            // 3-character word with that prefix still goes to searchWithArticle, because it fails
            // the length test.
            if ((firstLetter.compareTo("ا") == 0)
                && (secondLetter.compareTo("ل") == 0)
                && (noDiacresis.length() >= 4))
            {
                entries = mDbHelper.searchStripped(noDiacresis);
                System.out.println("starts with al");
            }
            else
            {
                entries = mDbHelper.searchWithArticle(noDiacresis);
                System.out.println("starts with NO al");
            }
        }
        mDbHelper.closeDictionary();
        return entries;
    }

    /**
     * Adds the search input and button to contentLayout. It has to run once, before the popover is
     * shown, since each view can be added to only one parent.
     */
    public void setupSearchBar()
    {

        android.widget.LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.weight = (float) 0.08;
        buttonParams.setMargins(0, 0, 100, 0);
        searchButton.setLayoutParams(buttonParams);
        searchButton.setImageResource(R.drawable.ic_search);
        searchButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                System.out.println("setOnClickListener////// button clicked");
                String word = searchInput.getText().toString();
                // placeholderShown is set before searching. If showSearchResults finds nothing and
                // puts the placeholder back, the next touch on the input clears it again.
                placeholderShown = true;
                // Words shorter than 2 characters are ignored. Longer ones are looked up, and the
                // results replace the search controls.
                if (word.length() >= 2)
                {
                    ArrayList<DictionaryEntry> result = searchWords(word);
                    showSearchResults(word, result);
                }

            }
        });

        System.out.println("searchButton: " + searchButton);
        // Placeholder message shown until the first touch clears it.
        searchInput.setText("التعريف غير متوفر، ادخل جذر الكلمة و حاول مجدداً");
        searchInput.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1)
            {
                if (placeholderShown)
                {
                    searchInput.setText("");
                    placeholderShown = false;

                }
                // Returning false lets the EditText handle the touch normally (focus, cursor)
                // after the placeholder has been cleared.
                return false;
            }
        });
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        inputParams.weight = (float) 0.94;
        inputParams.setMargins(0, 0, 10, 0);
        inputParams.gravity = Gravity.CENTER_HORIZONTAL;
        searchInput.setLayoutParams(inputParams);
        contentLayout.addView(searchInput, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(searchButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    }

    /**
     * Registered with the page under the name HTMLOUTPOP by setwebViewContent. It declares no
     * members, so the page gets no callable methods from it.
     */
    public class PopoverJsBridge
    {
    }

    public void setwebViewContent(String content)
    {
        // Enables JavaScript and registers the bridge before loading, so the page can see
        // HTMLOUTPOP as it runs.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PopoverJsBridge(), "HTMLOUTPOP");
        // Wraps content in a right-to-left page. With a null base URL the data loads as
        // about:blank, so relative links in content have no base.
        String summary = "<html dir='rtl'><body>" + content + "</body></html>";
        webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);

        // The web view fills the panel. A view can have only one parent, so this method runs once
        // per popover.
        contentLayout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Fills the settings panel: restores the two bars, labels the controls and wires each control
     * to a ReaderListener call. White mode calls onBookmark, night mode onZoomOut, sepia mode
     * onShare, the brightness bar setTextSize2 and the font bar changeFontSize.
     */
    public void bindSettingsControls(int fontSize,
        final float alpha2,
        boolean english)
    {
        this.fontSizeProgress = fontSize;
        // On the first call the progress values are set before any listener is attached, so
        // restoring them does not call back into popDelegate.
        fontSizeBar.setProgress(fontSize);
        this.alpha = alpha2;
        TextView fontLabel = (TextView) contentLayout.findViewById(R.id.TextView2);
        TextView brightnessLabel = (TextView) contentLayout.findViewById(R.id.TextView3);
        TextView backgroundLabel = (TextView) contentLayout.findViewById(R.id.TextView1);
        // The cast truncates: alpha2 = 75.9 sets progress 75.
        brightnessBar.setProgress((int) alpha2);

        // The english flag chooses between two fixed label sets; the night and sepia buttons below
        // follow the same choice.
        if (english)
        {
            whiteModeButton.setText("خلفية بيضاء");
            fontLabel.setText("        حجم الخط           ");
            brightnessLabel.setText("        قوة الضوء           ");
            backgroundLabel.setText("        خلفية القراءة           ");
        }
        else
        {
            whiteModeButton.setText("White mode");
            fontLabel.setText("Font Size");
            brightnessLabel.setText("Brightness");
            backgroundLabel.setText("Background");
        }

        whiteModeButton.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v)
            {
                popDelegate.onBookmark();
            }
        });

        if (english)
        {
            nightModeButton.setText("خلفية ليلية");
        }
        else
        {
            nightModeButton.setText("night mode");
        }
        nightModeButton.setOnClickListener(new OnClickListener()
        {

            public void onClick(View v)
            {
                popDelegate.onZoomOut();
            }
        });

        if (english)
        {
            sepiaModeButton.setText("خلفية هادئة");
        }
        else
        {
            sepiaModeButton.setText("sepia mode");
        }
        sepiaModeButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                popDelegate.onShare();
            }
        });

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                int progress,
                boolean fromUser)
            {
                System.out.println(".....333......." + progress);
                // Brightness progress is forwarded unchanged, in the bar's own range.
                popDelegate.setTextSize2(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0)
            {
                System.out.println(".....222.......");
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0)
            {
                System.out.println(".....111.......");
            }
        });

        // The font bar runs from 0 to 250. The listener raises any value under 40 to 40 before
        // forwarding it.
        fontSizeBar.setMax(250);
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                int progress,
                boolean fromUser)
            {
                System.out.println(".....333......." + progress);

                // Font size never goes below 40
                if (progress == 0)
                {
                    progress = 40;
                }
                else if (progress < 40)
                {
                    progress = 40;
                }

                // Example: dragging to 25 sends 40, dragging to 180 sends 180.
                popDelegate.changeFontSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0)
            {
                System.out.println(".....222.......");
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0)
            {
                System.out.println(".....111.......");
            }
        });

    }

    /**
     * Stores the note's range and page, then adds a save button at the bottom centre of the panel.
     * On click it inserts the note, dismisses the popover and moves the reader on.
     */
    public void addSaveNewButton(final int start, final int end, final int chapterNum,
        final int highlightNum, final int pageNo, boolean english)
    {

        startIndex = start;
        endIndex = end;
        chapterIndex = chapterNum;
        highlightId = highlightNum;
        pageNumber = pageNo;
        final Button saveButton = new Button(getContext());
        if (english)
        {
            saveButton.setText("حفظ");
        }
        else
        {
            saveButton.setText("save");
        }

        saveButton.setTextSize(30);
        RelativeLayout.LayoutParams addBtn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addBtn.bottomMargin = 40;
        saveButton.setLayoutParams(addBtn);
        saveButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // The editor is found by id editText1 anywhere under this popover, so the inflated
                // layout must contain it.
                EditText noteContent2 = (EditText) findViewById(R.id.editText1);
                String newCont = noteContent2.getText().toString();

                NotesDao notesDao = new NotesDao(getContext());
                System.out.println("from popover class save clicked");
                notesDao.open();
                // With a page number, the saved text gets four spaces, a one-letter marker, a
                // space and the number appended. Example: page 12 turns "abc" into "abc    " +
                // marker + " 12".
                if (pageNumber != -1)
                {
                    newCont += "    ص " + pageNumber;
                }
                // The DAO is opened just before the insert and closed right after, so no
                // connection outlives the click.
                notesDao.insertNote(highlightId, newCont, startIndex, endIndex, chapterIndex);

                notesDao.close();

                // dismiss(true) only starts the fade, and the popover is still attached. The
                // editor therefore still has a window token when the keyboard is hidden, and
                // onNextPage runs last.
                dismiss(true);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(noteContent2.getWindowToken(), 0);
                popDelegate.onNextPage();

            }
        });
        contentLayout.addView(saveButton);

    }

    /**
     * Builds an editor prefilled with an existing note plus a save button. noteText keeps the
     * original text and editedText follows the edits; the save handler compares the two.
     */
    public void showNoteEditor(int start, int end, int chapterNum, int highlightNum, String
        content, int note_id, boolean english)
    {
        noteText = content;
        editedText = content;
        startIndex = start;
        endIndex = end;
        chapterIndex = chapterNum;
        highlightId = highlightNum;

        final EditText editText = new EditText(getContext());
        editText.setText(content);
        editText.setGravity(Gravity.RIGHT);
        editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.tran));
        editText.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        editTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        editTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        editTextParams.rightMargin = 70;
        editTextParams.topMargin = 60;
        editText.setLayoutParams(editTextParams);
        System.out.println("noteContent1 " + editText);
        editText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
            {
                // Both callbacks copy the text. afterTextChanged runs last in each edit, so
                // editedText ends up holding the new text.
                editedText = s.toString();
                System.out.println("before newCont: " + editedText);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                editedText = s.toString();
                System.out.println("after newCont: " + editedText);
            }
        });
        contentLayout.addView(editText);
        // Row id of the note being edited; the save handler deletes this row when the note is
        // emptied or changed.
        noteRowId = note_id;

        Button saveButton = new Button(getContext());
        if (english)
        {
            saveButton.setText("حفظ");
        }
        else
        {
            saveButton.setText("save");
        }

        RelativeLayout.LayoutParams saveBtn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        saveBtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        saveBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);
        saveBtn.bottomMargin = 40;
        saveButton.setLayoutParams(saveBtn);
        saveButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Three outcomes, using original "abc" as the example. Cleared to "": the row is
                // deleted. Changed to "abcd": the row is deleted and a new one inserted with the
                // same range and highlight. Left as "abc": no database access. Every case then
                // dismisses.
                if (editedText.equals(""))
                {
                    NotesDao notesDao = new NotesDao(getContext());
                    notesDao.open();
                    notesDao.deleteNote(noteRowId);
                    notesDao.close();
                }
                else
                    if (!editedText.equals(noteText))
                    {
                        NotesDao notesDao = new NotesDao(getContext());
                        System.out.println("from popover class save clicked");
                        notesDao.open();
                        notesDao.deleteNote(noteRowId);
                        notesDao.insertNote(highlightId, editedText, startIndex, endIndex, chapterIndex);

                        notesDao.close();
                    }

                dismiss(true);
            }
        });
        contentLayout.addView(saveButton);

    }

    /**
     * Shows the popover pointing at rect, which must be in screen coordinates like screenRectOf
     * returns. viewgroup must already have a parent, because its index in that parent is looked
     * up. Content size and drawables must be set before this call, as they are read during
     * placement.
     */
    public void showFromRect(ViewGroup viewgroup, Rect rect, int directions, boolean animated)
    {
        System.out.println("showPopoverFromRectInViewGroup");
        if (delegate != null)
        {
            delegate.onWillShow(this);
        }
        System.out.println("done");
        anchorGroup = viewgroup;
        android.view.ViewGroup.LayoutParams layoutparams = new
        android.view.ViewGroup.LayoutParams
        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        System.out.println("done0.1");
        // Covering viewgroup with MATCH_PARENT makes the popover's coordinate space match
        // boundsRect, which is taken from the same group.
        viewgroup.addView(this, layoutparams);
        ViewGroup anchorParent = (ViewGroup) anchorGroup.getParent();
        anchorIndex = anchorParent.indexOfChild(anchorGroup);
        System.out.println("done1");
        // If viewgroup has not been laid out yet its size is 0, so every candidate rect has zero
        // area and getBestRect keeps the first key.
        boundsRect = screenRectOf(anchorGroup);
        System.out.println("done2");
        computeCandidates(rect, directions);
        Integer direction = getBestRect();
        System.out.println("done3");
        // The chosen rect is placed first, then the arrow, so the arrow draws over the panel.
        Rect contentRect = candidateRects.get(direction);
        placeContent(contentRect);
        addArrowImage(rect, direction);
        System.out.println("done4");
        // With animated true the popover fades in and reports onDidShow only when the fade ends. If a
        // fade is already running, this call neither fades nor reports onDidShow.
        if (!animated)
        {
            if (delegate != null)
            {
                delegate.onDidShow(this);
            }
        }
        else
            if (!animating)
            {
                AlphaAnimation alphaanimation = new AlphaAnimation(0.0F, 1.0F);
                alphaanimation.setDuration(fadeDuration);
                System.out.println("done5");
                alphaanimation.setAnimationListener(new Animation.AnimationListener()
                {

                    public void onAnimationEnd(Animation animation)
                    {
                        animating = false;
                        System.out.println("done6");
                        if (delegate != null)
                        {
                            delegate.onDidShow(Popover.this);
                        }
                    }

                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    public void onAnimationStart(Animation animation)
                    {
                    }
                });
                animating = true;
                startAnimation(alphaanimation);
                System.out.println("done7");
            }
    }

    /**
     * Stores the book data for the yellow handler and adds colour buttons to the panel: seven on
     * large and xlarge screens, three on others. Each button runs two script URLs in the given
     * webView: the page's highlight function with a number, then HTMLOUT.showHTML with out2. Both
     * functions are defined by the page's scripts.
     */
    public void addColorButtons(final WebView webView, BookSource bookSpine, BookManifest bookManifest, String basePath, final int spineIndex)
    {
        // Stored because the yellow click handler reads these values later through Popover.this.
        this.bookSpine = bookSpine;
        this.bookManifest = bookManifest;
        this.basePath = basePath;
        this.spineIndex = spineIndex;

        int mLayout = 1;

        Configuration config = getResources().getConfiguration();

        try
        {
            // screenLayout is read by reflection. On any exception mLayout becomes 1, whose size
            // bits equal SCREENLAYOUT_SIZE_SMALL, so the mini drawables and the three-button
            // layout are used.
            Field configField = config.getClass().getDeclaredField("screenLayout");
            mLayout = configField.getInt(config);
        }
        catch (Exception ex)
        {
            mLayout = 1;
        }

        // Keeps only the size bits. Example: size bits 3 (large) or 4 (xlarge) choose the
        // full-size branch; 1 or 2 choose the mini one.
        int screenSize = mLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        /*-----------------------------------------------cyan------------------------------------------------------------*/

        android.widget.RelativeLayout.LayoutParams layoutparams_g = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        final ImageButton cyan = new ImageButton(getContext());
        // Ids 1 to 5 go to cyan, green, grey, blue and purple so the LEFT_OF rules can name them.
        // Pink and yellow get none because nothing is placed relative to them.
        cyan.setId(1);
        cyan.setBackgroundColor(Color.TRANSPARENT);
        cyan.setLayoutParams(params4);
        // Large and xlarge screens get full-size drawables and all seven buttons; other sizes add
        // only cyan, blue and yellow.
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            cyan.setImageResource(R.drawable.cyan);
        }
        else
        {
            cyan.setImageResource(R.drawable.cyan_mini);
        }

        cyan.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                System.out.println("setOnClickListener////// button clicked");

                // The numbers passed per button are yellow 1, cyan 2, purple 3, pink 4, blue 5,
                // green 6 and grey 7.
                webView.loadUrl("javascript:window.MyApp_HighlightThisOccurenceOfString(2);");
                webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
            }
        });

        contentLayout.addView(cyan);
        /*-----------------------------------------------fushia------------------------------------------------------------*/

        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        final ImageButton pink = new ImageButton(getContext());
        pink.setBackgroundColor(Color.TRANSPARENT);
        pink.setLayoutParams(params3);
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            pink.setImageResource(R.drawable.fushia);
        }
        else
        {
            pink.setImageResource(R.drawable.fushia_mini);
        }

        pink.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                System.out.println("setOnClickListener button clicked");

                webView.loadUrl("javascript:window.MyApp_HighlightThisOccurenceOfString(4);");
                webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
            }
        });

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            // Pink is aligned to the panel's left edge and is added only on large screens.
            contentLayout.addView(pink);
        }

        /*-----------------------------------------------green------------------------------------------------------------*/

        layoutparams_g.addRule(RelativeLayout.LEFT_OF, cyan.getId());
        // On large screens the buttons form a chain leftward from the right edge: cyan, green,
        // grey, blue, purple, yellow. Green, grey and purple are still created on other screens,
        // because later params refer to their ids, but they are not added.
        final ImageButton green = new ImageButton(getContext());
        green.setId(2);
        green.setBackgroundColor(Color.TRANSPARENT);
        green.setLayoutParams(layoutparams_g);
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            green.setImageResource(R.drawable.gree);
        }
        else
        {
            green.setImageResource(R.drawable.gree_mini);
        }

        green.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                System.out.println("setOnClickListener////// button clicked");

                webView.loadUrl("javascript:window.MyApp_HighlightThisOccurenceOfString(6);");
                webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
            }
        });
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            contentLayout.addView(green);
        }

        /*-----------------------------------------------GREY------------------------------------------------------------*/

        android.widget.RelativeLayout.LayoutParams layoutparams_7 = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutparams_7.addRule(RelativeLayout.LEFT_OF, green.getId());
        final ImageButton grey = new ImageButton(getContext());
        grey.setId(3);
        grey.setBackgroundColor(Color.TRANSPARENT);
        grey.setLayoutParams(layoutparams_7);
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            grey.setImageResource(R.drawable.grey);
        }
        else
        {
            grey.setImageResource(R.drawable.grey_mini);
        }
        grey.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                System.out.println("setOnClickListener////// button clicked");

                webView.loadUrl("javascript:window.MyApp_HighlightThisOccurenceOfString(7);");
                webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
            }
        });
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            contentLayout.addView(grey);
        }

        /*-----------------------------------------------pink------------------------------------------------------------*/

        android.widget.RelativeLayout.LayoutParams layoutparams_p = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Blue continues the chain on large screens. On other screens it is centred, with cyan on
        // the right and yellow to its left.
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            layoutparams_p.addRule(RelativeLayout.LEFT_OF, grey.getId());
        }
        else
        {
            layoutparams_p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        final ImageButton blue = new ImageButton(getContext());
        blue.setId(4);
        blue.setBackgroundColor(Color.TRANSPARENT);
        blue.setLayoutParams(layoutparams_p);
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            blue.setImageResource(R.drawable.pink);
        }
        else
        {
            blue.setImageResource(R.drawable.pink_mini);
        }
        blue.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                System.out.println("setOnClickListener////// button clicked");

                webView.loadUrl("javascript:window.MyApp_HighlightThisOccurenceOfString(5);");
                webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
            }
        });

        contentLayout.addView(blue);

        /*-----------------------------------------------turquoise------------------------------------------------------------*/

        android.widget.RelativeLayout.LayoutParams layoutparams_ = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutparams_.addRule(RelativeLayout.LEFT_OF, blue.getId());
        final ImageButton purple = new ImageButton(getContext());
        purple.setId(5);
        purple.setBackgroundColor(Color.TRANSPARENT);
        purple.setLayoutParams(layoutparams_);
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            purple.setImageResource(R.drawable.turquoise);
        }
        else
        {
            purple.setImageResource(R.drawable.turquoise_mini);
        }
        purple.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                System.out.println("setOnClickListener////// button clicked");

                webView.loadUrl("javascript:window.MyApp_HighlightThisOccurenceOfString(3);");
                webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
            }
        });

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            contentLayout.addView(purple);
        }
        /*-----------------------------------------------yellow------------------------------------------------------------*/

        android.widget.RelativeLayout.LayoutParams layoutparams_y = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Yellow sits left of purple on large screens and left of blue otherwise, ending the chain
        // in both layouts.
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            layoutparams_y.addRule(RelativeLayout.LEFT_OF, purple.getId());
        }
        else
        {
            layoutparams_y.addRule(RelativeLayout.LEFT_OF, blue.getId());
        }
        final ImageButton yellow = new ImageButton(getContext());
        yellow.setBackgroundColor(Color.TRANSPARENT);
        yellow.setLayoutParams(layoutparams_y);
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            yellow.setImageResource(R.drawable.yellow);
        }
        else
        {
            yellow.setImageResource(R.drawable.yellow_mini);
        }
        yellow.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                System.out.println("setOnClickListener////// button clicked");

                webView.loadUrl("javascript:window.MyApp_HighlightThisOccurenceOfString(1);");
                webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");

                System.out.println("setOnClickListener////// spine" + Popover.this.spineIndex);
                System.out.println("setOnClickListener////// bookSpine" + Popover.this.bookSpine);

                // Resolves the current chapter file on disk. The spine item at spineIndex gives an
                // idref, the manifest item gives an href, and the path is basePath + "/" + href.
                // Example: basePath "/books/x" and href "text/ch1.xhtml" give
                // "/books/x/text/ch1.xhtml".
                SpineItem spItem = Popover.this.bookSpine.getItem(Popover.this.spineIndex);
                System.out.println("setOnClickListener////// spItem" + spItem);

                System.out.println("setOnClickListener////// bookManifest" + Popover.this.bookManifest);

                ManifestItem manItem = Popover.this.bookManifest.getItemById(spItem.getIdRef());
                System.out.println("setOnClickListener////// manItem" + manItem);
                System.out.println("setOnClickListener////// itemPath");
                String itemPath = Popover.this.basePath + "/" + manItem.getHref();

                File itemFile = new File(itemPath);

                Document doc = BookReader.parseDocument(itemFile);
                // normalize merges adjacent text nodes before the body's children are turned back
                // into a string.
                doc.getDocumentElement().normalize();

                System.out.println("setOnClickListener////// bodyNode");
                // Only the first body element is used; its children are serialized as markup.
                Node bodyNode = doc.getElementsByTagName("body").item(0);
                String bodyText = BookReader.nodeChildrenToString(bodyNode);

                // LETTERS_SHAPE rewrites letters into their contextual presentation forms.
                // Html.fromHtml then drops the tags, so bodyText becomes plain text.
                ArabicShaping myService = new ArabicShaping(ArabicShaping.LETTERS_SHAPE);
                // If the call throws ArabicShapingException, bodyText keeps the markup from nodeChildrenToString and
                // is not passed through Html.fromHtml.
                try
                {
                    bodyText = Html.fromHtml(myService.shape(bodyText)).toString();
                }
                catch (ArabicShapingException e)
                {
                    e.printStackTrace();
                }

                System.out.println("setOnClickListener////// locationOfSelection");
                int locationOfSelection = bodyText.indexOf("MyAppHighlight" + 0);

            }
        });

        contentLayout.addView(yellow);

    }

    /**
     * Fills the timer panel and adds an on/off toggle right of the timer image. State 1 starts the
     * animation and calls onPreviousPage; any other state shows off and stops it.
     */
    public void setTimerInfo(String titleText, String subtitleText, String footerText,
        int state)
    {
        titleView.setText(titleText);
        subtitleView.setText(subtitleText);
        footerView.setText(footerText);
        // The timer_anim resource is set as the background and then cast to AnimationDrawable, so
        // it must be an animation list.
        timerImage.setBackgroundResource(R.drawable.timer_anim);

        RelativeLayout.LayoutParams toggleBtn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        toggleBtn.addRule(RelativeLayout.RIGHT_OF, timerImage.getId());
        toggleButton = new ImageButton(getContext());

        toggleButton.setLayoutParams(toggleBtn);
        if (state == 1)
        {
            toggleButton.setImageResource(R.drawable.on);
            timerAnimation = (AnimationDrawable) timerImage.getBackground();
            timerAnimation.start();
            popDelegate.onPreviousPage();
        }
        else
        {
            toggleButton.setImageResource(R.drawable.off);
            timerAnimation = (AnimationDrawable) timerImage.getBackground();
            timerAnimation.stop();
        }

        // The tag is the toggle's only record of its state. Each click reads it and flips it
        // between 1 and 0.
        toggleButton.setTag(Integer.valueOf(state));
        toggleButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                System.out.println("setOnClickListener////// button clicked");
                // On to off calls onZoomIn and stops the animation. Off to on starts it and calls
                // onPreviousPage, the same as an initial state of 1.
                if ((Integer) toggleButton.getTag() == 1)
                {
                    toggleButton.setTag(0);
                    toggleButton.setImageResource(R.drawable.off);
                    System.out.println("unclicked");
                    popDelegate.onZoomIn();
                    timerAnimation = (AnimationDrawable) timerImage.getBackground();
                    timerAnimation.stop();
                }
                else
                {
                    toggleButton.setTag(1);
                    toggleButton.setImageResource(R.drawable.on);
                    System.out.println("clicked");
                    timerAnimation = (AnimationDrawable) timerImage.getBackground();
                    timerAnimation.start();
                    popDelegate.onPreviousPage();
                }
            }
        });

        contentLayout.addView(toggleButton);

    }

    /**
     * Builds HTML from the results and shows it, or restores the placeholder when there are none.
     * The list is drained by removing index 0 on each pass, so the caller's list is empty
     * afterwards.
     */
    public void showSearchResults(String word, ArrayList<DictionaryEntry> result)
    {
        String summary = "";
        while (!result.isEmpty())
        {
            DictionaryEntry temp = result.get(0);
            // Each entry becomes one paragraph, with the term bold at font size 5 and the
            // definition italic at size 4. Example: two entries give two paragraphs.
            summary = summary + "<p><b><font size='5'>" + temp.getTerm() + ": </font></b><i><font size='4'>" + temp.getDefinition() + "</font></i></p>";
            result.remove(0);
        }
        System.out.println("result: " + summary);
        // Nothing found: the placeholder returns. The search click already set placeholderShown,
        // so the next touch clears it.
        if (summary.equals(""))
        {
            searchInput.setText("التعريف غير متوفر، ادخل جذر الكلمة و حاول مجدداً");
        }
        else
        {
            // The search controls are removed so the web view has the panel to itself.
            contentLayout.removeView(searchButton);
            contentLayout.removeView(searchInput);
            setwebViewContent("<html dir='rtl'><body>" + summary + "</body></html>");
        }
    }

    /**
     * dismisses the popoverView
     * 
     * @param animated
     *            true to fade the popover out, false to remove it at once.
     */
    public void dismiss(boolean animated)
    {
        // onWillDismiss runs even when a fade is already in progress and the call then does
        // nothing else.
        System.out.print("dissmissPopover");
        if (delegate != null)
        {
            delegate.onWillDismiss(this);
        }
        if (!animated)
        {
            // Cleanup order: the panel's children, then this popover's own children (panel and
            // arrow), then detaching from the anchor group; canDismiss comes after.
            contentLayout.removeAllViews();
            removeAllViews();
            anchorGroup.removeView(this);
            if (delegate != null)
            {
                delegate.canDismiss(this);
            }
        }
        else
        {
            if (!animating)
            {

                AlphaAnimation alphaanimation = new AlphaAnimation(1.0F, 0.0F);
                alphaanimation.setDuration(fadeDuration);
                alphaanimation.setAnimationListener(new Animation.AnimationListener()
                {

                    public void onAnimationEnd(Animation animation)
                    {
                        contentLayout.removeAllViews();
                        removeAllViews();
                        anchorGroup.removeView(Popover.this);
                        // animating is cleared before canDismiss, so the delegate sees the popover
                        // as idle.
                        animating = false;
                        if (delegate != null)
                        {
                            delegate.canDismiss(Popover.this);
                        }
                    }

                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    public void onAnimationStart(Animation animation)
                    {
                    }
                });
                animating = true;
                startAnimation(alphaanimation);
            }
        }
    }

    /**
     * Set the size of the popover.
     * 
     * @param size
     *            The content's size.
     */
    public void setContentSizeForViewInPopover(Point size)
    {
        // Call before showFromRect, which reads paddedContentSize during placement. contentSize
        // keeps the caller's Point. The padded value is a new Point, so the padding is not added
        // to the caller's object. Example: 300x200 with 10 padding on every side gives 320x220.
        contentSize = size;
        paddedContentSize = new Point(size);
        paddedContentSize.x += contentLayout.getPaddingLeft() + contentLayout.getPaddingRight();
        paddedContentSize.y += contentLayout.getPaddingTop() + contentLayout.getPaddingBottom();
    }

    public void setDelegate(PopoverDelegate delegate)
    {
        this.delegate = delegate;
    }

    public void setFadeAnimationTime(int animationTime)
    {
        fadeDuration = animationTime;
    }

    /**
     * @param keyword
     *            the keyword to set
     */
    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    /**
     * Set before the settings, note or timer controls are used; their handlers call it directly.
     */
    public void setPopDelegate(ReaderListener listener)
    {
        popDelegate = listener;
    }

    /**
     * The drawable used for the downwards pointing arrow.
     * 
     * @param drawableId
     *            The drawable to set.
     */
    public void setPopoverArrowDownDrawable(int drawableId)
    {
        // The arrow ids are read in addArrowImage, so any arrow setter takes effect at the next
        // showFromRect.
        arrowDownRes = drawableId;
    }

    /**
     * The drawable used for the left pointing arrow.
     * 
     * @param drawableId
     *            The drawable to set.
     */
    public void setPopoverArrowLeftDrawable(int drawableId)
    {
        arrowLeftRes = drawableId;
    }

    /**
     * The drawable used for the right pointing arrow.
     * 
     * @param drawableId
     *            The drawable to set.
     */
    public void setPopoverArrowRightDrawable(int drawableId)
    {
        arrowRightRes = drawableId;
    }

    /**
     * The drawable used for the upwards pointing arrow.
     * 
     * @param drawableId
     *            The drawable to set.
     */
    public void setPopoverArrowUpDrawable(int drawableId)
    {
        arrowUpRes = drawableId;
    }

    /**
     * The drawable used for the background of the popover.
     * 
     * @param drawableId
     *            The drawable to set.
     */
    public void setPopoverBackgroundDrawable(int drawableId)
    {
        // backgroundRes is applied to contentLayout in initViews, which runs during construction.
        backgroundRes = drawableId;
    }

    /**
     * @param highlightNumber
     *            the highlightNumber to set
     */
    public void sethighlightNumber(int highlightNumber)
    {
        highlightCount = highlightNumber;
    }

    public void setnumberOfNodes(int numberOfNodes)
    {
        nodeCount = numberOfNodes;
    }

    /**
     * @param holdingPos
     *            the offset holding position to set
     */
    public void setoffsetNumber(int holdingPos)
    {
        offset = holdingPos;
    }

}
