/*
 * Reads a team's groups from the local database and posts them as a VMemberEditQueryGroupEvent on
 * the engine's EventBus. The flag is true whatever the query returns, including null.
 */
package com.galvivel.galvivel.engine.mail;

import android.content.Context;

import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.mail.events.MemberEditingEvent;
import com.galvivel.galvivel.model.mail.VGroup;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MemberEditingEngine extends BaseEngine {

    private MemberEditingEvent memberEditingEvent;

    public MemberEditingEngine(Context context, EventBus eventBus){
        super(context,eventBus);
        memberEditingEvent= new MemberEditingEvent();
    }

    public void queryGroupList(int teamid){
        List<VGroup>vGroupList=getDbManager().queryGroups(teamid);
        getEventBus().post(memberEditingEvent.new VMemberEditQueryGroupEvent(true,vGroupList));
    }
}
