package com.alteza.astratiertagger.client.chat;

import com.alteza.astratiertagger.client.TierManager;
import com.alteza.astratiertagger.config.TierConfig;
import com.alteza.astratiertagger.config.TierConfigManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

@Environment(EnvType.CLIENT)
public class ChatInterceptor {

    // Patterns used to extract the sender name from a chat line, tried in order
    private static final Pattern[] SENDER_PATTERNS = {
            // 1. Vanilla Chat format: <Username> message
            Pattern.compile("^<([a-zA-Z0-9_]{3,16})>"),

            // 2. Prefix-tolerant format: [Rank/Tag] Username: message OR Username: message
            Pattern.compile("^(?:\\[[^\\]]+\\]\\s*)*([a-zA-Z0-9_]{3,16})\\s*[:»>]"),

            // 3. Simple generic format: Username: message or Username > message
            Pattern.compile("^([a-zA-Z0-9_]{3,16})\\s*[:»>]")
    };

    public static void register() {
        // 1. Intercept player chat messages that carry a known sender
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            TierConfig config = TierConfigManager.get();
            // Returning true lets the message through unchanged.
            if (!config.enabled || !config.showInChat) {
                return true;
            }

            // Without a known sender, the chat line passes through untouched.
            if (sender != null) {
                String senderName = sender.getName();
                String tier = TierManager.getPlayerTier(senderName);
                if (tier != null) {
                    addTierToMessage(message, tier, config);
                    // The rebuilt line has already been added, so cancelling the original keeps
                    // the message from showing twice.
                    return false; // Cancel original to prevent double render
                }
            }
            return true;
        });

        // 2. Intercept game messages, parsing the sender name from the text
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Ignore overlay messages (action bar text)
            if (overlay) {
                return true;
            }

            TierConfig config = TierConfigManager.get();
            if (!config.enabled || !config.showInChat) {
                return true;
            }

            // Matching runs on flattened plain text. The original styled component is still what
            // gets re-emitted.
            String plainText = message.getString();
            String senderName = extractSenderName(plainText);
            if (senderName != null) {
                String tier = TierManager.getPlayerTier(senderName);
                if (tier != null) {
                    addTierToMessage(message, tier, config);
                    return false; // Cancel original
                }
            }
            return true;
        });
    }

    private static String extractSenderName(String messageText) {
        // Trimming keeps leading spaces from defeating the ^ anchors in the patterns.
        String cleanText = messageText.trim();
        // The first pattern that matches wins. Names must be 3 to 16 letters, digits or
        // underscores, so "[VIP] [Mod] Steve_1: hi" yields "Steve_1".
        for (Pattern pattern : SENDER_PATTERNS) {
            Matcher matcher = pattern.matcher(cleanText);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    private static void addTierToMessage(class_2561 originalMessage, String tier, TierConfig config) {
        // Resolve gamemode icon and tier color
        String icon = config.showIcons ? TierManager.getGamemodeIcon(config.selectedGamemode) : "";
        class_124 color = TierManager.getTierColor(tier);

        // Build the custom tier prefix component
        class_5250 tierPart = class_2561.method_43473();
        if (!icon.isEmpty()) {
            tierPart.method_10852(class_2561.method_43470(icon).method_27692(class_124.field_1068)).method_27693(" ");
        }
        tierPart.method_10852(class_2561.method_43470(tier).method_27692(color));

        // Separator styling
        class_5250 separatorComponent = class_2561.method_43470(" | ")
                .method_27692(config.dynamicSeparatorColor ? color : class_124.field_1080);

        // Re-build component using the preferred configured layout order (Prefix or Suffix)
        class_5250 newMessage = class_2561.method_43473();
        // Prefix mode gives "icon tier | original" and suffix mode gives "original | icon tier".
        // The separator always sits between the tier and the message.
        if (!config.useSuffix) {
            newMessage.method_10852(tierPart).method_10852(separatorComponent);
        }
        newMessage.method_10852(originalMessage);
        if (config.useSuffix) {
            newMessage.method_10852(separatorComponent).method_10852(tierPart);
        }

        // Output to the in-game chat
        class_310.method_1551().field_1705.method_1743().method_1812(newMessage);
    }
}
