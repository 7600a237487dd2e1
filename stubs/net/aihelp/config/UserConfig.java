/*
 * Stand-in for AIHelp's UserConfig: the player that support conversations are tied to.
 */
package net.aihelp.config;

public class UserConfig {
    private String userId = "";
    private String userName = "";
    private String serverId = "";
    private String userTags = "";

    @Override
    public String toString() {
        return "id=" + userId + " name=" + userName + " server=" + serverId + " tags=" + userTags;
    }

    public static class Builder {
        private final UserConfig config = new UserConfig();

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            config.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            config.serverId = serverId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            config.userTags = userTags;
            return this;
        }

        public UserConfig build() {
            return config;
        }
    }
}
