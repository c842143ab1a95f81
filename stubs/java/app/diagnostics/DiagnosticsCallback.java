// Stand-in for AndroidX ProfileInstaller's DiagnosticsCallback: diagnostics and result codes.
package app.diagnostics;

public interface DiagnosticsCallback {
    void onDiagnostic();

    void onResult(int code, Object data);
}
