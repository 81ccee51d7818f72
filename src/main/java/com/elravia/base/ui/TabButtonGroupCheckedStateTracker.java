package com.elravia.base.ui;

class TabButtonGroupCheckedStateTracker implements TabButton.OnCheckedChangeListener {
    final TabButtonGroup tabButtonGroup;

    TabButtonGroupCheckedStateTracker(TabButtonGroup group) {
        super();
        this.tabButtonGroup = group;
    }

    /**
     * While the group's guard flag is set, the change came from the group itself and is ignored.
     * Otherwise the old tab is unchecked and the sender's id becomes current, or -1 when the
     * sender was unchecked.
     */
    public void onCheckedChanged(TabButton button, boolean checked) {
        if(!this.tabButtonGroup.mProtectFromCheckedChange) {
            this.tabButtonGroup.mProtectFromCheckedChange = true;
            if(this.tabButtonGroup.mCheckedId != -1) {
                this.tabButtonGroup.setCheckedStateForView(this.tabButtonGroup.mCheckedId, false);
            }

            this.tabButtonGroup.mProtectFromCheckedChange = false;
            int id = checked ? button.getId() : -1;
            this.tabButtonGroup.setCheckedId(id);
        }

    }
}
