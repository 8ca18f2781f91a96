package com.galvivel.galvivel.view.module_message;

/**群组聊天Activity
 */

public class GroupChatActivity{
}
