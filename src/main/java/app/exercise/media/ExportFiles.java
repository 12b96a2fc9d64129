package app.exercise.media;

import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lorvera.sharpmony.R;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ExportFiles {

  public static final String logTag = "c";

  /**
   * Removes the characters not allowed in a file name, replaces whitespace by dashes and appends the .xml extension.
   *
   * @param exerciseNameOrEmail Name to be converted
   * @return A file name compatible for Android and desktop OS's
   */
  public static String toXmlFileName(String exerciseNameOrEmail) {
    // Keeps digits, ASCII letters, the À-ÿ range, parentheses, whitespace, dash and underscore,
    // e.g. "My Song #2?" becomes "My Song 2" and then "My-Song-2". A null name throws.
    String validName = exerciseNameOrEmail.replaceAll("([^0-9a-zA-ZÀ-ÿ()\\u00f1\\u00d1\\s\\-_])", "");
    validName = validName.replaceAll("\\s", "-");
    return StringUtils.concat(validName, ".xml");
  }

  public static String buildUniqueName(String baseName, boolean proposed, Context ctx) {
    String fileName;
    // The millisecond clock makes names differ between calls. The same base within one millisecond
    // gives the same hash.
    baseName = StringUtils.newBuilder(baseName).append(String.valueOf(System.currentTimeMillis())).toString();    // The system real-time clock
    String hash = "";
    StringBuilder prefix = StringUtils.newBuilder(proposed ? "p_" : "");
    // getBytes uses the platform default charset, so a non-ASCII base is hashed in that encoding.
    byte[] bytes = baseName.getBytes();
    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance("MD5");
      md.update(bytes);
      byte[] messageDigest = md.digest();
      StringBuilder hexString = new StringBuilder();
      for (byte b : messageDigest) {
        // Masking with 0xFF stops sign extension: byte -1 would otherwise print as ffffffff.
        // Padding keeps two digits per byte, e.g. 10 gives 0a, so the hash is always 32
        // characters.
        String h = Integer.toHexString(0xFF & b);
        while (h.length() < 2) {
          h = "0" + h;
        }
        hexString.append(h);
      }
      hash = hexString.toString();
    } catch (NoSuchAlgorithmException e) {
      FirebaseCrashlytics.getInstance().log("E/HashUtils: NoSuchAlgorithmException");
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("HashUtils", "NoSuchAlgorithmException");
    }
    if (!(fileName = prefix.append(hash).toString()).isEmpty()) {
      return StringUtils.concat(fileName, ".xml");
    } else {
      return null;
    }
  }

  public static void shareFile(File exercise, Context ctx) {
    Uri contentUri = FileProvider.getUriForFile(ctx, "com.lorvera.sharpmony", exercise);
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
    intent.setType("text/xml");
    ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.txt_export_exercise)));
  }

  public static void openPdf(String fileName, Context context) {
    File pdfFile = new File(context.getCacheDir(), fileName);
    Uri pdfContentUri = FileProvider.getUriForFile(context, "com.lorvera.sharpmony", pdfFile);
    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
    pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    pdfIntent.setDataAndType(pdfContentUri, "application/pdf");
    context.startActivity(Intent.createChooser(pdfIntent, context.getString(R.string.txt_view_pdf)));
  }

  // Read and write errors only return false; errors while closing the streams are reported
  public static synchronized boolean writeResponseToFile(ResponseBody body, File destPath) {
    try {
      InputStream input = null;
      OutputStream output = null;
      try {
        // The copy runs until read returns -1.
        byte[] buf = new byte[4096];
        input = body.byteStream();
        output = new FileOutputStream(destPath);
        while (true) {
          int length = input.read(buf);
          if (length == -1) {
            break;
          }
          output.write(buf, 0, length);
        }
        output.flush();
        // A close that fails in the finally block still turns this true into false through the
        // outer catch.
        return true;
      } catch (IOException e) {
        return false;
      } finally {
        if (input != null) {
          input.close();
        }
        if (output != null) {
          output.close();
        }
      }
    } catch (IOException e) {
      FirebaseCrashlytics.getInstance().log("E/" + logTag + ": Error while writing the downloaded file");
      FirebaseCrashlytics.getInstance().recordException(e);
      if (e.getMessage() != null) {
        Log.e(logTag, e.getMessage());
      }
      return false;
    }
  }

  /**
   * Backup an exercise file by copying it to a file with the same name and the .bak extension added.
   *
   * @param exerciseName Name of the exercise file to be backed-up (without path but with extension)
   * @param ctx          Context to get access to the file storage
   * @return The success of the operation
   */
  public static boolean backupFile(String exerciseName, Context ctx) {
    boolean success = false;
    File origin = new File(ctx.getFilesDir(), exerciseName);
    if (origin.exists()) {
      // An older backup with the same name is overwritten.
      File dest = new File(ctx.getFilesDir(), StringUtils.concat(exerciseName, ".bak"));
      try {
        ExportFiles.copyFile(origin, dest);
        success = true;
      } catch (Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
      }
    }
    return success;
  }

  /**
   * Copy the downloaded file to the cache storage under the XML file name of the exercise
   *
   * @param exerciseName Name of the exercise file to be copied from the downloaded file in the cache storage
   * @param ctx          Context to get access to the file storage
   * @return The success of the operation
   */
  public static boolean copyDownloadToCache(String exerciseName, Context ctx) {
    boolean success = false;
    File src = new File(ctx.getCacheDir(), StringUtils.joinParts(StringUtils.newBuilder("temp"), File.separator, "download.xml"));
    File dst = new File(ctx.getCacheDir(), toXmlFileName(exerciseName));
    try {
      ExportFiles.copyFile(src, dst);
      // The download is removed only after a successful copy, so a failed copy leaves it in place.
      // The result of delete is not checked.
      src.delete();
      success = true;
    } catch (Exception e) {
      FirebaseCrashlytics reporter = FirebaseCrashlytics.getInstance();
      StringBuilder builder = StringUtils.newBuilder("E/");
      if (StringUtils.logError(builder, logTag, ": Error when copying the downloaded file to the cache", reporter, e) != null) {
        Log.e(logTag, e.getMessage());
      }
    }
    return success;
  }

  /**
   * Copy the downloaded file to its final location and delete the backup of the exercise
   *
   * @param exerciseName Name of the exercise file to be copied from the downloaded file in the cache storage
   * @param toCache      True to store the file in the cache storage, otherwise in the files storage
   * @param ctx          Context to get access to the file storage
   * @return The success of the operation
   */
  public static boolean installDownload(String exerciseName, boolean toCache, Context ctx) {
    boolean success = false;
    File src = new File(ctx.getCacheDir(), StringUtils.joinParts(StringUtils.newBuilder("temp"), File.separator, "download.xml"));
    // With toCache the file goes to the cache, but the backup removed below is always looked up in
    // the files storage.
    File dst = toCache ? new File(ctx.getCacheDir(), exerciseName) : new File(ctx.getFilesDir(), exerciseName);
    try {
      ExportFiles.copyFile(src, dst);
      src.delete();
      ExportFiles.deleteBackup(exerciseName, ctx);    // Delete the backup of the exercise
      success = true;
    } catch (Exception e) {
      FirebaseCrashlytics reporter = FirebaseCrashlytics.getInstance();
      StringBuilder builder = StringUtils.newBuilder("E/");
      if (StringUtils.logError(builder, logTag, ": Error when copying the downloaded file to the final location", reporter, e)
          != null) {
        Log.e(logTag, e.getMessage());
      }
    }
    return success;
  }

  public static void copyFile(File src, File dst) throws IOException {
    // The destination is created or truncated. A missing source throws before the destination is
    // opened, leaving the destination untouched.
    try (InputStream in = new FileInputStream(src)) {
      try (OutputStream out = new FileOutputStream(dst)) {
        byte[] buf = new byte[1024];
        int len;
        // read returns 0 only for an empty buffer, so the > 0 test ends the loop at end of stream.
        while ((len = in.read(buf)) > 0) {
          out.write(buf, 0, len);
        }
      }
    }
  }

  /**
   * Returns true when the path already exists, even if it is a plain file. Returns false only when
   * mkdirs fails.
   */
  public static synchronized boolean ensureCacheDir(String subdir, Context ctx) {
    File dir = new File(ctx.getCacheDir() + File.separator + subdir);
    if (!dir.exists()) {
      return dir.mkdirs();
    }
    return true;
  }

  /**
   * Delete a backup of an exercise file. The backup must end with the .bak file extension.
   *
   * @param exerciseName Name of the exercise file (without path but with extension)
   * @param ctx          Context to get access to the file storage
   * @return The success of the operation
   */
  public static boolean deleteBackup(String exerciseName, Context ctx) {
    boolean success = false;
    File backupFile = new File(ctx.getFilesDir(), StringUtils.concat(exerciseName, ".bak"));    // Add .bak extension
    if (backupFile.exists()) {
      success = backupFile.delete();
    }
    return success;
  }

  /**
   * Delete a file, or recursively a directory with all its contents.
   *
   * @param startDir Initial path to start the deletion of files
   * @return The success of the operation
   */
  public static synchronized boolean deleteRecursively(File startDir) {
    if (startDir.isDirectory()) {
      String[] children = startDir.list();    // Generate the list of children in this directory
      // Deletion stops at the first failure and leaves the tree partly deleted. A path that does
      // not exist returns false.
      for (int i = 0; i < children.length; i++) {
        boolean success = deleteRecursively(new File(startDir, children[i]));
        if (!success) {
          return false;
        }
      }
      return startDir.delete();    // Delete empty directories
    } else if (startDir.isFile()) {
      return startDir.delete();
    } else {
      return false;
    }
  }

  public static boolean deleteFile(String exerciseName, Context ctx) {
    // A file that is already absent counts as deleted, unlike deleteBackup, which returns false
    // for a missing backup.
    boolean success = true;
    File origin = new File(ctx.getFilesDir(), exerciseName);
    if (origin.exists()) {
      success = origin.delete();
    }
    return success;
  }

  /**
   * Copy an exercise file to the cache storage under a file name built from its title and share it
   *
   * @param exerciseName Exercise humanized title that is used for the shared file name
   * @param internalFile XML file system internal name (without path but with extension)
   */
  public static void exportFile(String exerciseName, String internalFile, Context context) throws IOException {
    File origin = new File(context.getFilesDir(), internalFile);
    File dest = new File(context.getCacheDir(), toXmlFileName(exerciseName));
    // A copy error propagates and skips sharing. An earlier export with the same title is
    // overwritten.
    copyFile(origin, dest);
    shareFile(dest, context);
  }

  /**
   * Restore an exercise by copying its backup file, which has the same file name with the .bak extension added.
   *
   * @param exerciseName Name of the exercise file from which the backup will be restored (without path but with extension)
   * @param ctx          Context to get access to the file storage
   * @return The success of the operation
   */
  public static boolean restoreBackup(String exerciseName, Context ctx) {
    boolean success = false;
    File backupFile = new File(ctx.getFilesDir(), StringUtils.concat(exerciseName, ".bak"));    // Add .bak extension
    if (backupFile.exists()) {
      File dest = new File(ctx.getFilesDir(), exerciseName);
      try {
        // The backup is kept after restoring, and the current file is overwritten.
        ExportFiles.copyFile(backupFile, dest);
        success = true;
      } catch (Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
      }
    }
    return success;
  }

}
