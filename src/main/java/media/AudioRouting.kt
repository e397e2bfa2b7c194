package media

import android.media.AudioDeviceInfo
import android.media.AudioManager

object AudioRouting {
    @JvmStatic
    fun setCommunicationDevice(am: AudioManager, device: AudioDeviceInfo): Boolean = am.setCommunicationDevice(device)
}
