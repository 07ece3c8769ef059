/* Stand-in for the old VK SDK: VK sign-in and wall posting cannot be reached here. */
package com.vk.sdk;

public class VKScope {
	public static final String WALL = "wall";
	public static final String PHOTOS = "photos";
	public static final String NOHTTPS = "nohttps";
}
