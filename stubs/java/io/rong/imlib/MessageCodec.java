/*
 * Part of the stand-in for RongCloud's IM SDK, a chat service that cannot be had here: how the
 * replacement writes message contents as the JSON the relay carries, and reads them back.
 */
package io.rong.imlib;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

final class MessageCodec {

    private MessageCodec() {
    }

    /** The name under which the relay carries this kind of content. */
    static String objectName(MessageContent content) {
        if (content instanceof TextMessage) {
            return "RC:TxtMsg";
        } else if (content instanceof ImageMessage) {
            return "RC:ImgMsg";
        } else if (content instanceof VoiceMessage) {
            return "RC:VcMsg";
        } else if (content instanceof LocationMessage) {
            return "RC:LBSMsg";
        } else if (content instanceof RichContentMessage) {
            return "RC:ImgTextMsg";
        } else if (content instanceof GroupNotificationMessage) {
            return "RC:GrpNtf";
        } else if (content instanceof ContactNotificationMessage) {
            return "RC:ContactNtf";
        }
        throw new IllegalArgumentException("cannot send " + content);
    }

    /** An image goes out with its remote URIs only: the local file means nothing elsewhere. */
    static JSONObject encode(MessageContent content) throws JSONException {
        JSONObject json = new JSONObject();
        if (content instanceof TextMessage) {
            // Only content is written here, and content() reads only content back; the SDK's text
            // message also carries an extra field, which this codec drops both ways.
            json.put("content", ((TextMessage) content).getContent());
        } else if (content instanceof ImageMessage) {
            ImageMessage image = (ImageMessage) content;
            // The thumbnail travels as a URI under thumUri, falling back to the full image's
            // remote URI; the SDK's image message instead sends the thumbnail itself as base64
            // data in content, beside imageUri.
            Uri thumb = isRemote(image.getThumUri()) ? image.getThumUri() : image.getRemoteUri();
            json.put("imageUri", text(image.getRemoteUri()));
            json.put("thumUri", text(thumb));
        } else if (content instanceof VoiceMessage) {
            // A voice message goes out as a file URI here, where the SDK's carries the audio
            // itself as base64 content together with a duration.
            json.put("uri", text(((VoiceMessage) content).getUri()));
        } else if (content instanceof LocationMessage) {
            // Only the place name is written, where the SDK's location message also has a
            // latitude, a longitude and a base64 map image.
            json.put("poi", ((LocationMessage) content).getPoi());
        } else if (content instanceof RichContentMessage) {
            // Title and text only; the SDK's rich content message also carries an image and a
            // link.
            json.put("title", ((RichContentMessage) content).getTitle());
            json.put("content", ((RichContentMessage) content).getContent());
        } else if (content instanceof GroupNotificationMessage) {
            json.put("operation", ((GroupNotificationMessage) content).getOperation());
            json.put("message", ((GroupNotificationMessage) content).getMessage());
        } else if (content instanceof ContactNotificationMessage) {
            ContactNotificationMessage notice = (ContactNotificationMessage) content;
            json.put("operation", notice.getOperation());
            json.put("sourceUserId", notice.getSourceUserId());
            json.put("targetUserId", notice.getTargetUserId());
            json.put("message", notice.getMessage());
            json.put("extra", notice.getExtra());
        }
        UserInfo user = content.getUserInfo();
        if (user != null) {
            JSONObject info = new JSONObject();
            info.put("id", user.getUserId());
            info.put("name", user.getName());
            info.put("portrait", text(user.getPortraitUri()));
            json.put("user", info);
        }
        return json;
    }

    /** A message as the relay hands it out; null for a kind of content this client does not know. */
    static Message decode(JSONObject json) throws JSONException {
        MessageContent content = content(json.getString("objectName"), json.getJSONObject("content"));
        Conversation.ConversationType type = type(json.getString("type"));
        if (content == null || type == null) {
            return null;
        }
        Message message = new Message(type, json.getString("targetId"), json.getString("senderId"), content);
        message.setSentTime(json.optLong("time", System.currentTimeMillis()));
        return message;
    }

    static Conversation.ConversationType type(String name) {
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return null;
    }

    private static MessageContent content(String objectName, JSONObject json) {
        MessageContent content;
        switch (objectName) {
            case "RC:TxtMsg":
                content = new TextMessage(json.optString("content"));
                break;
            case "RC:ImgMsg":
                content = new ImageMessage(uri(json.optString("thumUri")), null, uri(json.optString("imageUri")));
                break;
            case "RC:VcMsg":
                content = new VoiceMessage(uri(json.optString("uri")));
                break;
            case "RC:LBSMsg":
                content = new LocationMessage(json.optString("poi"));
                break;
            case "RC:ImgTextMsg":
                content = new RichContentMessage(json.optString("title"), json.optString("content"));
                break;
            case "RC:GrpNtf":
                content = new GroupNotificationMessage(json.optString("operation"), json.optString("message"));
                break;
            case "RC:ContactNtf":
                content = new ContactNotificationMessage(json.optString("operation"), json.optString("sourceUserId"),
                        json.optString("targetUserId"), json.optString("message"), json.optString("extra"));
                break;
            default:
                return null;
        }
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            content.setUserInfo(new UserInfo(user.optString("id"), user.optString("name"), uri(user.optString("portrait"))));
        }
        return content;
    }

    private static boolean isRemote(Uri uri) {
        return uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()));
    }

    private static String text(Uri uri) {
        return uri == null ? "" : uri.toString();
    }

    private static Uri uri(String text) {
        return text == null || text.isEmpty() ? null : Uri.parse(text);
    }
}
