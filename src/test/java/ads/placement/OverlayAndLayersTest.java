/*
 * Robolectric tests, drawn with native graphics, for two overlay pieces. The first is a guide
 * popup added through the window manager and removed about eight seconds after show(). The second
 * is the animation helpers of BaseAnimFragment, which move, fade and scale one bitmap layer of a
 * MultiLayerImageView. The popup test moves the main-looper clock and checks attachment on either
 * side of the eight-second mark. The layer test runs each animator to its end, draws the 12×12
 * view into a bitmap and reads single pixels to locate the layer.
 */
package ads.placement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.glotus.fbook.theme.R;
import com.zenralix.theme.ui.widgets.MultiLayerImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayAndLayersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void guidePopupSlidesInAtTheBottomAndGoesAfterEightSeconds() {
        GuidePopup popup = GuidePopup.by(app);
        // Uptime is taken just before show() so the later deadline is measured from the moment of
        // showing, not from after the first idle.
        long shown = SystemClock.uptimeMillis();
        popup.show();
        // Asserted straight after show(), before any queued main-looper work has run.
        assertSame(popup.slideInAnimation, popup.rootView.findViewById(R.id.content_layout).getAnimation());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.rootView.isAttachedToWindow());
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) popup.rootView.getLayoutParams()).gravity);
        TextView step2 = popup.rootView.findViewById(R.id.tv_gp_guide_2);
        // The step text is rendered from markup: no raw bold tag is left, and the result carries
        // spans.
        assertFalse(step2.getText().toString().contains("<b>"));
        assertTrue(step2.getText() instanceof Spanned);
        // the slide-in frames move the clock on too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown + 7900 - SystemClock.uptimeMillis()));
        // If idle() above used 300 ms, idleFor gets 7600 ms, landing at 7900 ms after show;
        // another 1000 ms reaches 8900 ms, so the removal falls between the two checks.
        assertTrue(popup.rootView.isAttachedToWindow());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(popup.rootView.isAttachedToWindow());
    }

    private static Bitmap draw(MultiLayerImageView view) {
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel the layer does not cover
        // reads 0.
        Bitmap out = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out;
    }

    /**
     * Each animator gets 500 ms of looper time and must have ended by then, so helper durations
     * have to fit in 500 ms; the 100 ms ones used here do.
     */
    private static void run(Animator animator) {
        animator.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(animator.isRunning());
    }

    @Test
    public void helpersMoveFadeAndScaleTheLayerAndRedraw() {
        // An empty anonymous subclass is enough because the helpers are instance methods of the
        // fragment.
        BaseAnimFragment fragment = new BaseAnimFragment() {
        };
        MultiLayerImageView view = new MultiLayerImageView(app, null);
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        MultiLayerImageView.ImageLayer layer = new MultiLayerImageView.ImageLayer(image);
        view.addLayer(layer);
        // Layout gives the view its 12×12 bounds, which matches the target bitmap in draw().
        view.layout(0, 0, 12, 12);
        // The flag is cleared so the check after the animation proves the helper itself
        // invalidated the view.
        shadowOf(view).clearWasInvalidated();

        run(fragment.animateOffsetX(view, layer, 100, fragment.linearInterpolator, 0f, 3.9f));
        assertTrue(shadowOf(view).wasInvalidated());
        Bitmap out = draw(view);
        // The offset animates from 0 to 3.9 and ends at 3, so the 4-pixel-wide layer covers x
        // 3..6: x 2 and x 7 are empty, and x 6 and (3,3) are red.
        assertEquals(0, out.getPixel(2, 0));
        assertEquals(Color.RED, out.getPixel(3, 3));
        assertEquals(Color.RED, out.getPixel(6, 0));
        assertEquals(0, out.getPixel(7, 0));

        // fades out while it grows to twice its size about its centre, then fades back in
        run(fragment.playTogether(fragment.animateAlpha(view, layer, 100, fragment.reboundInterpolator, new int[]{255, 0}),
                fragment.animateScale(view, layer, fragment.bounceInterpolator, 1f, 2f)));
        // animateScale takes no duration; after alpha 255→0 the layer draws nothing even where it
        // covers.
        assertEquals(0, draw(view).getPixel(3, 0));
        run(fragment.animateAlpha(view, layer, 100, fragment.linearInterpolator, new int[]{0, 255}));
        out = draw(view);
        // With offset 3, the 4×4 layer spans x 3..6 and y 0..3, with its centre at (5,2). Doubled
        // about that centre it spans x 1..8 and y -2..5, so (1,0) and (8,5) are red, and (0,0),
        // (9,0) and (1,6) are empty.
        assertEquals(0, out.getPixel(0, 0));
        assertEquals(Color.RED, out.getPixel(1, 0));
        assertEquals(Color.RED, out.getPixel(8, 5));
        assertEquals(0, out.getPixel(9, 0));
        assertEquals(0, out.getPixel(1, 6));

        // offsets are truncated toward zero: -2.7 gives -2, 2.7 gives 2
        layer.scaleX = layer.scaleY = 1f;
        run(fragment.animateOffsetX(view, layer, 100, fragment.linearInterpolator, 0f, -2.7f));
        run(fragment.animateOffsetY(view, layer, 100, fragment.linearInterpolator, 0f, 2.7f));
        out = draw(view);
        // X ends at -2, so the layer spans x -2..1; Y ends at 2, so it spans y 2..5. That gives
        // (1,2) and (0,5) red and (2,2), (0,1) and (0,6) empty.
        assertEquals(Color.RED, out.getPixel(1, 2));
        assertEquals(0, out.getPixel(2, 2));
        assertEquals(0, out.getPixel(0, 1));
        assertEquals(Color.RED, out.getPixel(0, 5));
        assertEquals(0, out.getPixel(0, 6));
    }
}
