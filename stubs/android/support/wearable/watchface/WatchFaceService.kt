// Stand-in for the Wear watch-face support library (android.support.wearable.watchface), which no
// registry here serves; on a watch the Wear system is the host that calls these engines. It keeps
// only what MyWatchFace uses: an engine that is created, sized, drawn, ticked and switched to
// ambient by its host.
package android.support.wearable.watchface

import android.app.Service
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Rect
import android.os.IBinder
import android.view.SurfaceHolder

abstract class WatchFaceService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    abstract fun onCreateEngine(): Engine

    open inner class Engine {
        var isInAmbientMode = false
            private set
        var isVisible = false
            private set

        open fun onCreate(holder: SurfaceHolder?) {}

        open fun onSurfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {}

        open fun onTimeTick() {}

        open fun onAmbientModeChanged(inAmbientMode: Boolean) {
            isInAmbientMode = inAmbientMode
        }

        open fun onVisibilityChanged(visible: Boolean) {
            isVisible = visible
        }

        open fun onTapCommand(tapType: Int, x: Int, y: Int, eventTime: Long) {}

        open fun onDestroy() {}
    }

    companion object {
        const val TAP_TYPE_TAP = 2
    }
}

abstract class CanvasWatchFaceService : WatchFaceService() {

    open inner class Engine : WatchFaceService.Engine() {
        private var holder: SurfaceHolder? = null

        override fun onCreate(holder: SurfaceHolder?) {
            this.holder = holder
        }

        open fun onDraw(canvas: Canvas, bounds: Rect) {}

        /**
         * Draws a frame on the surface, when there is one.
         */
        fun invalidate() {
            val surface = holder ?: return
            val canvas = surface.lockCanvas() ?: return
            try {
                onDraw(canvas, surface.surfaceFrame)
            } finally {
                surface.unlockCanvasAndPost(canvas)
            }
        }
    }
}
