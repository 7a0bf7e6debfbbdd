/*
 * Subscribes this device to a named Firebase Cloud Messaging topic via FirebaseMessaging.
 */
package co.ralbedex.reader.notifications;

import com.google.firebase.messaging.FirebaseMessaging;

@Deprecated
public class VbFirebaseTopics {

    public static void registerTo(String topicSimpleName){
        FirebaseMessaging.getInstance().subscribeToTopic(topicSimpleName);
    }
}
