// Stand-in for the moonlight-fork log listener (obfuscated name); not the real engine.
package com.limelight.lightstream;

public interface b {
    void a(int level, String log);

    void b(int reportCode, String reportInfo);
}
