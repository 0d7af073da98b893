// Stand-in for ProfileInstaller's DiagnosticsCallback.
package profile;

public interface DiagnosticsCallback {
    void onDiagnostic();

    void onResult(int code, Object data);
}
