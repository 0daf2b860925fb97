/*
 * Stand-in for android-gif-drawable's native decoder, which is built for Android devices and can't
 * load in Robolectric's JVM: a Robolectric shadow of its wrapper GifInfoHandle. It skips the native
 * library load and reads a GIF's width and height from its header; frames are not rendered.
 */
package pl.droidsonroids.gif;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle
{
  @Implementation
  protected static void __staticInitializer__() {
  }

  /** The handle carries the logical screen size: width in bits 16 to 31, height in bits 0 to 15. */
  @Implementation
  protected static long openByteArray(byte[] bytes) throws GifIOException {
    if (bytes == null || bytes.length < 10 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
      throw new GifIOException(GifError.NOT_GIF_FILE.errorCode, null);
    }
    long width = (bytes[6] & 0xff) | (bytes[7] & 0xff) << 8;
    long height = (bytes[8] & 0xff) | (bytes[9] & 0xff) << 8;
    // The library's handle points to native decoder state; this one packs the header size, bit 32
    // keeping it non-zero for 0x0 images.
    return 1L << 32 | width << 16 | height;
  }

  @Implementation
  protected static int getWidth(long handle) {
    return (int) (handle >> 16 & 0xffff);
  }

  @Implementation
  protected static int getHeight(long handle) {
    return (int) (handle & 0xffff);
  }
}
