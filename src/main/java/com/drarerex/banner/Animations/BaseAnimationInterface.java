/*
 * Hooks called as a banner's current view leaves and the next view enters.
 */
package com.drarerex.banner.Animations;

import android.view.View;

public interface BaseAnimationInterface {

    public void onPrepareCurrentItemLeaveScreen(View current);

    public void onCurrentItemDisappear(View current);

    public void onPrepareNextItemShowInScreen(View next);

    public void onNextItemAppear(View next);

}
