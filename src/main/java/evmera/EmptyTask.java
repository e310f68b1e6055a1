/*
 * Runnable that ignores its form argument and does nothing when run.
 */
package evmera;

class EmptyTask implements Runnable {
   EmptyTask(MenuForm form) {
   }

   public final void run() {
   }
}
