// Build step (validate phase): the stand-in server's TLS key and certificate (for the API host
// names the app calls), a trust store with that certificate, and a hosts file that maps those
// names to this machine. The tests' JVM uses the last two (see surefire's argLine in pom.xml).
def dir = new File(project.build.directory, "standin")
def hosts = "alerts.example api.example recipes-api.example accounts.example"
dir.mkdirs()
new File(dir, "hosts").text = "127.0.0.1 localhost " + hosts + "\n"
def keystore = new File(dir, "keystore.p12")
if (!keystore.exists()) {
    def run = { List cmd ->
        def proc = cmd.execute(null, dir)
        def out = new StringBuffer()
        proc.consumeProcessOutput(out, out)
        if (proc.waitFor() != 0) throw new IllegalStateException("${cmd[0..1]} failed:\n" + out)
    }
    def san = "SAN=" + hosts.split(" ").collect { "dns:" + it }.join(",") + ",ip:127.0.0.1"
    run(["keytool", "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
         "-dname", "CN=standin", "-ext", san, "-keystore", "keystore.p12", "-storetype", "PKCS12", "-storepass", "standin"])
    run(["keytool", "-exportcert", "-alias", "standin", "-keystore", "keystore.p12", "-storepass", "standin",
         "-rfc", "-file", "standin.cer"])
    run(["keytool", "-importcert", "-noprompt", "-alias", "standin", "-file", "standin.cer",
         "-keystore", "truststore.p12", "-storetype", "PKCS12", "-storepass", "standin"])
}
