/*
 * Stand-in for AIHelp's ConversationConfig.
 */
package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

public class ConversationConfig {
    private ConversationIntent conversationIntent;

    public ConversationIntent getConversationIntent() {
        return conversationIntent;
    }

    public static class Builder {
        private final ConversationConfig config = new ConversationConfig();

        public Builder setConversationIntent(ConversationIntent conversationIntent) {
            config.conversationIntent = conversationIntent;
            return this;
        }

        public ConversationConfig build() {
            return config;
        }
    }
}
