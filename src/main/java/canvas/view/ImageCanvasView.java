package canvas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.support.photoeditor.ViewCallback;

/**
 * TODO(editor issue): shows the picture fitted to its frame; pans and zooms unless locked.
 */
public class ImageCanvasView extends View {
    public ImageCanvasView(Context context, ViewCallback callback) {
        super(context);
    }

    public void setBitmap(Context context, Bitmap bitmap) {
    }

    public void setLocked(boolean locked) {
    }
}
