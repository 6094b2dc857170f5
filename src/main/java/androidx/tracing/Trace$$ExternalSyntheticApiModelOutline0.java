/*
 * Static helpers that each wrap exactly one platform or library call: they construct a
 * notification style, remote user info, a binder or touch-delegate info, read root window insets,
 * or set a field or attribute on an object. They share no state and need no call order, and every
 * argument is handed straight to the wrapped call.
 */
package androidx.tracing;

import android.app.Notification;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;

import java.util.Map;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static Notification.DecoratedMediaCustomViewStyle newDecoratedMediaCustomViewStyle() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    /**
     * Package name, pid and uid go to the RemoteUserInfo constructor in the same order, with no
     * checks here.
     */
    public static MediaSessionManager.RemoteUserInfo newRemoteUserInfo(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    /**
     * The descriptor string reaches the Binder constructor unchanged.
     */
    public static Binder newBinder(String descriptor) {
        return new Binder(descriptor);
    }

    /**
     * Returns null while the snackbar layout is not attached to a window. Takes the layout as a
     * FrameLayout, its public superclass: BaseTransientBottomBar.SnackbarBaseLayout is protected.
     */
    public static WindowInsets getRootWindowInsets(FrameLayout snackbarBaseLayout) {
        return snackbarBaseLayout.getRootWindowInsets();
    }

    /**
     * The map is a raw type, so the compiler does not check its key and value types before it
     * reaches the TouchDelegateInfo constructor.
     */
    public static AccessibilityNodeInfo.TouchDelegateInfo newTouchDelegateInfo(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    /**
     * Assigns the public field directly and leaves the other fields of the params unchanged.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

    /**
     * Stores the caller's array reference, so later changes to that array are visible through the
     * editor info.
     */
    public static void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    /**
     * Forwards all six arguments in order to the view's own method.
     */
    public static void saveAttributeDataForStyleable(RecyclerView recyclerView, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        recyclerView.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    /**
     * Same forwarding as the RecyclerView overload; only the receiver type differs.
     */
    public static void saveAttributeDataForStyleable(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    /**
     * Passing true marks the app bar as a keyboard navigation cluster, and false clears that mark.
     */
    public static void setKeyboardNavigationCluster(AppBarLayout appBarLayout, boolean isCluster) {
        appBarLayout.setKeyboardNavigationCluster(isCluster);
    }
}
