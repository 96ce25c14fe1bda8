/*
 * Copies bundled asset files to local storage, decodes image files into bitmaps, and checks file
 * names against the extension list below; every member is static and they share only that list.
 */
package tw.org.calravik.med.util.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 檔案存取相關
 */
public class FileHelper {
    // 支援的圖檔副檔名
    public static String[] imageFileExtensions =
            new String[] { "jpg", "png", "gif", "jpeg" };

    // 將目錄 filePath 的 assets 檔案複製到本機系統的 savePath 中
    public static void copyAssetsFile(Context context, String filePath,
                                      String savePath) throws Exception {
        // Both streams start as null so the finally block closes only the ones that were actually
        // opened, output before input.
        InputStream is = null;
        OutputStream os = null;

        try {
            is = context.getAssets().open(filePath);
            os = new FileOutputStream(savePath);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each pass writes at most 1024
            // bytes, so a 2500-byte asset needs at least three writes.
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            if (os != null) {
                os.flush();
                os.close();
            }
            if (is != null) {
                is.close();
            }
        }
    }

    // 讀取指定圖檔資訊
    public static Bitmap loadImage(String fileName) {
        // decodeFile returns null when the file is missing or cannot be decoded, so callers must
        // check the result.
        return BitmapFactory.decodeFile(fileName);
    }

    // 判別指定檔名是否為支援圖檔資訊
    public static boolean isImageFile(String fileName) {
        int nLoop = 0;
        boolean isImage = false;

        for (nLoop = 0; nLoop < imageFileExtensions.length; nLoop++) {
            // The match is a case-insensitive suffix test on the whole name: "Scan.PNG" lowers to
            // "scan.png", matches "png", and the loop stops at that first hit.
            if (fileName.toLowerCase().endsWith(imageFileExtensions[nLoop])) {
                isImage = true;
                break;
            }
        }

        return isImage;
    }
}
