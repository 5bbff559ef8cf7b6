package com.cydelix.tangmeeting.chat.emoji;

// SKELETON
public class EmojiManager {
}
