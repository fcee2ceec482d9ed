/*
 * Orders camera sizes by width times height, with the larger area first. Mode 0, mode 1 and any
 * other value (through default) give the same order, and equal areas compare as 0.
 */
package app.camera;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera sizes by area, largest first, in every mode.
 */
public final class SizeAreaComparator implements Comparator<Camera.Size> {
   public final int mode;

   public SizeAreaComparator(int mode) {
      this.mode = mode;
   }

   @Override
   public final int compare(Camera.Size first, Camera.Size second) {
      int order = 0;
      int firstArea;
      int secondArea;
      switch (mode) {
      case 0:
         firstArea = first.width * first.height;
         secondArea = second.width * second.height;
         if (secondArea < firstArea) {
            return -1;
         }
         if (secondArea > firstArea) {
            return 1;
         }
         break;
      case 1:
      default:
         firstArea = first.width * first.height;
         secondArea = second.width * second.height;
         // Example: 1280x720 (921,600) against 640x480 (307,200) gives -1, so 1280x720 sorts
         // first.
         switch (secondArea <  firstArea ? -1 : (secondArea > firstArea ? 1 : 0)) {
         case -1:
            order = -1;
            break;
         case 1:
            order = 1;
            break;
         default:
            break;
         }
      }

      return order;
   }
}
