package capture

import android.hardware.camera2.CameraCaptureSession

/** Holds the camera2 callback that capture events are passed on to. */
class CaptureCallbackWrapper(val callback: CameraCaptureSession.CaptureCallback)
