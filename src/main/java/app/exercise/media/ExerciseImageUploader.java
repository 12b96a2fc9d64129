package app.exercise.media;

import org.greenrobot.eventbus.EventBus;
import app.text.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.util.AppUtils;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvera.sharpmony.MainActivity;
import com.lorvera.sharpmony.R;

import app.event.ExerciseRefreshEvent;
import app.event.ExerciseStatusEvent;
import app.exercise.ExerciseImageUploadCallback;
import app.exercise.ExerciseTransfer;
import app.net.model.ApiCallback;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class ExerciseImageUploader {

  public static final String logTag = "b";

  /**
   * With a picked image URI, the file is first copied into cache/temp.jpg. With null, temp.jpg
   * must already hold the camera capture. Either way the image is cropped and scaled to 1280x720
   * before upload.
   */
  public static void uploadExerciseImage(final MainActivity main, Uri imageUri) {
    boolean scaleResult;

    if (imageUri != null) {   // Get a copy of the actual image in the cache storage prior to scaling and cropping it
      File captured = new File(main.getCacheDir(), "temp.jpg");
      String[] filePath = {MediaStore.Images.Media.DATA};
      Cursor c = main.getContentResolver().query(imageUri, null, null, null, null);
      c.moveToFirst();
      String imageId = c.getString(0);
      // Only the text after the last colon is kept, e.g. "a:b:42" gives "42". A value without a
      // colon is kept whole.
      imageId = imageId.substring(imageId.lastIndexOf(":") + 1);
      c.close();
      c = main.getContentResolver().query(
          android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{imageId}, null
      );
      c.moveToFirst();
      // A picture that the gallery's table does not hold (a download, a cloud file) has no path.
      if (c.getCount() == 0) {
        c.close();
        main.showToast(main.getString(R.string.err_upload_exercise_image));
        return;
      }
      int columnIndex = c.getColumnIndex(filePath[0]);
      String picturePath = c.getString(columnIndex);
      c.close();
      try {
        ExportFiles.copyFile(new File(picturePath), captured);
        // The 1280x720 target is 16:9, the same ratio as the crop, so scaling does not distort the
        // image.
        scaleResult = cropAndScaleImage(main, 1280, 720);
      } catch (Exception e) {
        Log.e(logTag, e.getMessage());
        e.printStackTrace();
        scaleResult = false;
      }
    } else {
      // Use the image captured in-camera
      scaleResult = cropAndScaleImage(main, 1280, 720);
    }

    if (!scaleResult) {
      main.showToast(main.getString(R.string.err_upload_exercise_image));
    } else {
      final ProgressDialog dialog = new ProgressDialog(main);
      dialog.setIndeterminate(true);
      dialog.setMessage(main.getString(R.string.msg_exercise_image_uploading));
      dialog.setCancelable(false);
      dialog.show();
      final ApiCallback callback = new ApiCallback() {

        @Override
        public void onSuccess(Object passData) {
          main.showToast(main.getString(R.string.msg_exercise_image_upload_ok));
          EventBus bus = EventBus.getDefault();
          bus.post(new ExerciseStatusEvent(1));
          bus.post(new ExerciseRefreshEvent());
          // The dialog is dismissed only while the activity is alive; the message is shown either
          // way.
          if (!main.isDestroyed()) {
            dialog.dismiss();
          }
        }

        @Override
        public void onError(int errorType, String message) {
          main.showToast(message);
          if (!main.isDestroyed()) {
            dialog.dismiss();
          }
          // Error types 1 and 2 also trigger session handling. The local upload failures below use
          // type 7.
          if (errorType == 2 || errorType == 1) {
            main.logout();
          }
        }

      };
      ExerciseTransfer transfer = new ExerciseTransfer(main, callback);    // Do the upload
      Calendar now = Calendar.getInstance();
      // Calendar.MONTH is zero-based, hence the +1 to get a 1..12 month in the auto name.
      String exerciseName = main.getString(R.string.txt_exercise_autoname, now.get(Calendar.YEAR),
          now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
          now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
      try {
        String token = AppUtils.getAccessToken(transfer.context);
        if (transfer.isReady(token)) {
          File imageFile = new File(transfer.context.getCacheDir(), "temp.jpg");
          if (!imageFile.exists()) {
            callback.onError(7, transfer.context.getString(R.string.err_upload_exercise_image));
            Log.e(ExerciseTransfer.TAG, "Captured image not found");
            FirebaseCrashlytics.getInstance().log("E/" + ExerciseTransfer.TAG + ": Captured image file not found");
            return;
          }
          // Multipart request with the image file and the exercise name
          MultipartBody.Part imagePart = MultipartBody.Part.createFormData("file", "temp.jpg", RequestBody.create(imageFile, MediaType.parse("image/*")));
          RequestBody namePart = RequestBody.create(exerciseName, MediaType.parse("text/plain"));
          AppUtils.createApiService(null, transfer.context).uploadExerciseImage(imagePart, namePart, "Bearer " + token)
              .enqueue(new ExerciseImageUploadCallback(transfer));
        }
      } catch (Exception e) {
        FirebaseCrashlytics reporter = FirebaseCrashlytics.getInstance();
        StringBuilder builder = StringUtils.newBuilder("E/");
        if (StringUtils.logError(builder, ExerciseTransfer.TAG, ": Error when uploading the exercise", reporter, e) != null) {
          Log.e(ExerciseTransfer.TAG, e.getMessage());
        }
        transfer.callback.onError(7, transfer.context.getString(R.string.err_upload_exercise_image));
      }
    }
  }

  /**
   * Utility to crop and scale the image stored as temp.jpg in the storage cache directory.
   * The image is cropped to a centered area with a 16:9 ratio, then scaled and written back to the same file.
   *
   * @param context Activity using this helper
   * @param w       Desired width of the image
   * @param h       Desired height of the image
   * @return The success of the operation
   */
  public static boolean cropAndScaleImage(Context context, int w, int h) {
    File imageFile;
    Bitmap original = null;
    Bitmap cropped = null;
    Bitmap scaled = null;
    FileOutputStream fos;
    try {
      imageFile = new File(context.getCacheDir(), "temp.jpg");
      original = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
      // This is the width a 16:9 crop needs at full height, e.g. a height of 1080 gives 1920.
      int minW = (int) (original.getHeight() / 9f * 16f);
      int cropWidth;
      int cropHeight;
      int offsetX;
      int offsetY;
      // For 4000x3000, minW 5333 exceeds 4000, so the crop is 4000x2250 at offsetY 375. A portrait
      // 1080x1920 image gives 1080x607 at offsetY 657.
      if (original.getWidth() < original.getHeight() || minW > original.getWidth()) {  // Portrait or too narrow: keep the full width
        minW = original.getWidth();
        cropWidth = minW;
        cropHeight = (int) (original.getWidth() / 16f * 9f);
        offsetX = 0;
        offsetY = (original.getHeight() / 2) - cropHeight / 2;
      } else {   // Landscape and crop at a 16:9 ratio
        cropHeight = original.getHeight();
        cropWidth = minW;
        offsetY = 0;
        // For 2000x1000 the crop is 1777x1000 at offsetX 112.
        offsetX = (original.getWidth() / 2) - cropWidth / 2;  // Shift X offset in the middle of the image
      }
      cropped = Bitmap.createBitmap(original, offsetX, offsetY, cropWidth, cropHeight);
      // Filtering is off. The output is exactly w by h, and it is stretched if w:h is not 16:9.
      scaled = Bitmap.createScaledBitmap(cropped, w, h, false);
      // This overwrites temp.jpg in place at JPEG quality 85; it is the file the upload then
      // sends.
      fos = new FileOutputStream(imageFile);
      scaled.compress(Bitmap.CompressFormat.JPEG, 85, fos);
      fos.flush();
      fos.close();
      cropped.recycle();
      scaled.recycle();
      return true;
    } catch (Exception e) {
      Log.e(logTag, e.getMessage());
      e.printStackTrace();
      return false;
    }
  }

}
