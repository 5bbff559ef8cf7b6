/*
 * Activity whose only setup step is binding annotated view fields with ButterKnife; its scene and
 * logic hooks do nothing.
 */
package com.garbenor.gocom.activity.workspace;

import butterknife.ButterKnife;

import com.garbenor.base.BaseActivityRevision;

public class WorkSpaceToolsActivity extends BaseActivityRevision {

    @Override
    public void setContentAndFindViews() {
        ButterKnife.bind(this);
    }

    @Override
    public void setScene() {
    }

    @Override
    public void setLogicProcess() {

    }

}
