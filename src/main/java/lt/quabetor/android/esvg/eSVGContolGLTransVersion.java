/*
 * Holds a reference to the GL view and makes the single call that keeps its EGL context across
 * pauses; eSVGControlGL creates it only when the SDK level is 11 or higher.
 */
package lt.quabetor.android.esvg;

import android.annotation.SuppressLint;

public class eSVGContolGLTransVersion // isolates setPreserveEGLContextOnPause, which needs API 11
{
    @SuppressLint("NewApi")
    private eSVGControlGL glControl;
    
    public eSVGContolGLTransVersion( eSVGControlGL glControl )
    {
        this.glControl = glControl;
    }
    
    @SuppressLint("NewApi")
    public void setPreserveEGLContextOnPause()
    {
        // With this set, the GL context may survive onPause, so textures need not be recreated on
        // resume.
        glControl.setPreserveEGLContextOnPause(true);
    }
}
