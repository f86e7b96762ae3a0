// Stand-in for Umeng update's UpdateResponse (update service, not served by the registry).
package com.umeng.update;

public class UpdateResponse {
}
