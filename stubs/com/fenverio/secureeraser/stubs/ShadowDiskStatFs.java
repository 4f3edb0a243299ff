package com.fenverio.secureeraser.stubs;

import android.os.StatFs;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for a phone's storage, a Robolectric shadow of StatFs registered for every run in
 * robolectric.properties: a small disk whose free bytes are its capacity (system property
 * secureeraser.disk, 256 MiB by default) less the bytes of the files under the folder asked about,
 * so that the free space falls as the app writes there.
 */
@Implements(StatFs.class)
public class ShadowDiskStatFs {
  private File folder;

  @Implementation
  protected void __constructor__(String path) {
    folder = new File(path);
  }

  @Implementation
  protected long getBlockSizeLong() {
    return 1;
  }

  @Implementation
  protected long getAvailableBlocksLong() {
    return Math.max(0, Long.getLong("secureeraser.disk", 256L << 20) - used(folder));
  }

  private static long used(File file) {
    File[] children = file.listFiles();
    if (children == null) {
      return file.length();
    }
    long sum = 0;
    for (File child : children) {
      sum += used(child);
    }
    return sum;
  }
}
