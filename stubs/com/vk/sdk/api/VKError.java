/* Stand-in for the old VK SDK: VK sign-in and wall posting cannot be reached here. */
package com.vk.sdk.api;

public class VKError {
}
