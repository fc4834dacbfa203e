package com.vivo.unionsdk.cmd;

import com.vivo.unionsdk.open.GameTaskInfo;

/**
 * Hands a game task to the host; its progress comes back as CommandClient.HOST_GAME_TASK.
 */
public class GameTaskNotifyCommand extends BaseCommand {

    public GameTaskNotifyCommand() {
        super(CommandClient.CMD_GAME_TASK_NOTIFY);
    }

    public void setCommandParams(GameTaskInfo gameTaskInfo) {
        // gameTaskInfo must not be null. Its map is merged, and a null map adds nothing.
        addParams(gameTaskInfo.toMapParams());
    }
}
