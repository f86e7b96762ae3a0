// Stand-in for a status type of Alibaba's network library (obfuscated name anetwork.channel.aidl.c_2, not
// served by the registry): the code only passes it on.
package anetwork.channel.aidl;

public class c_2 {
}
