/*
 * Runnable that ignores its MenuForm argument and does nothing when run.
 */
package evmera;

class EmptyTask2
    implements Runnable
{
    EmptyTask2(MenuForm t)
    {

    }

    public final void run()
    {

    }
}
