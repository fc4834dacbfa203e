package com.vivo.unionsdk.cmd;

import com.vivo.unionsdk.open.VivoConstants;

/**
 * Asks the host to open a page it resolves itself (a VivoConstants.JumpType).
 */
public class JumpIndirectCommand extends BaseCommand {

    public JumpIndirectCommand() {
        super(CommandClient.CMD_JUMP_INDIRECT);
    }

    public void setParams(VivoConstants.JumpType jumpType) {
        // The enum constant's name is sent, so renaming a constant changes what the host gets. A
        // null jumpType throws.
        addParam("jumpType", jumpType.name());
    }
}
