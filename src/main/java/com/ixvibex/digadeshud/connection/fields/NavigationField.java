/*
 * Tracks a turn command and a roundabout exit number. It reports a change when either differs from
 * the pair last seen by isChanged, and writes them into the update message as a pointer.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.protocol.HUDProtocol;

public class NavigationField extends Field {
    private HUDProtocol.NAV_CMD_T navigation;
    private int exit;

    private HUDProtocol.NAV_CMD_T oldNavigation;
    private int oldExit;

    public NavigationField() {
        super(UpdateRate.CHANGE);
    }

    @Override
    public boolean isChanged() {
        // A true result also makes the current pair the new baseline, so repeated calls return
        // false until a setter changes something.
        if (navigation != oldNavigation || exit != oldExit) {
            oldNavigation = navigation;
            oldExit = exit;

            return true;
        }

        return false;
    }

    @Override
    public void reset() {
        navigation = null;
        exit = 0;

        resetChanges();
    }

    @Override
    public void resetChanges() {
        oldNavigation = null;
        oldExit = 0;
    }

    @Override
    public void fillMessage(HUDProtocol.UpdateMessage.Builder message) {
        HUDProtocol.Pointer_T.Builder pointer = HUDProtocol.Pointer_T.newBuilder();
        pointer.setEPointer(navigation);
        // Other commands leave the exit unset, even when an earlier roundabout left exit non-zero.
        if (navigation == HUDProtocol.NAV_CMD_T.NAV_CMD_ROUNDABOUT) {
            pointer.setUcNumber(exit);
        }

        message.setTPointer(pointer.build());
    }

    public void setNavigation(HUDProtocol.NAV_CMD_T navigation) {
        this.navigation = navigation;
    }

    public void setNavigationRoundabout(int exit) {
        navigation = HUDProtocol.NAV_CMD_T.NAV_CMD_ROUNDABOUT;
        this.exit = exit;
    }
}
