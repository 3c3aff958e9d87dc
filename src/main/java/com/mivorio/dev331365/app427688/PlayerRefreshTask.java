/*
 * Runnable that resets the holder's owner and then recreates it, always in that order.
 */
package com.mivorio.dev331365.app427688;

final class PlayerRefreshTask
implements Runnable {
    final PlayerHolder player;

      PlayerRefreshTask(PlayerHolder playerIn) {
          this.player = playerIn;
      }

    @Override
    public final void run() {
        this.player.owner.reset();
        this.player.owner.recreate();
    }
}
