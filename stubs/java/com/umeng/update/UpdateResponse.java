/*
 * Stand-in for Umeng's update service (com.umeng.update): an available update. The stand-in never
 * finds one.
 */
package com.umeng.update;

public class UpdateResponse {
}
