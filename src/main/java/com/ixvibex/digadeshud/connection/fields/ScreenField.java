/*
 * Holds the screen the display should show and reports a change when it differs from the one last
 * seen by isChanged. It writes that screen into the update message as an activate-screen command.
 */
package com.ixvibex.digadeshud.connection.fields;

import com.ixvibex.protocol.HUDProtocol;

public class ScreenField extends Field {
    private HUDProtocol.DISP_SCREEN_ID_T screen;

    private HUDProtocol.DISP_SCREEN_ID_T oldScreen;

    public ScreenField() {
        super(UpdateRate.CHANGE);
    }

    @Override
    public boolean isChanged() {
        // Reference comparison suffices for enum constants, so setting the same screen again
        // reports no change.
        if (screen != oldScreen) {
            oldScreen = screen;

            return true;
        }

        return false;
    }

    @Override
    public void reset() {
        // After reset both the current and the baseline screen are null, so no change is reported
        // until a screen is set.
        screen = null;

        resetChanges();
    }

    @Override
    public void resetChanges() {
        oldScreen = null;
    }

    @Override
    public void fillMessage(HUDProtocol.UpdateMessage.Builder message) {
        message.setTCommand(HUDProtocol.Command_T.newBuilder()
                .setTCmdActivateScreen(HUDProtocol.CmdActivateScreen_T.newBuilder()
                        .setEScreen(screen)
                        .build()
                )
                .build()
        );
    }

    public void setScreen(HUDProtocol.DISP_SCREEN_ID_T screen) {
        this.screen = screen;
    }

    public HUDProtocol.DISP_SCREEN_ID_T getScreen() {
        return screen;
    }
}
