// Build step run in Maven's validate phase (see pom.xml, build-helper's bsh-property goal).
// Maven can't resolve the Android libraries' Gradle-made POMs as they are (no <type>aar</type>,
// exact ranges such as [1.3.6,1.3.6]), so this script resolves that graph as Gradle would
// (highest version of each groupId:artifactId, dependencyManagement pins win), unpacks each AAR
// into target/aar, adds the jars to the project, runs aapt over the app's and the libraries'
// resources and writes Robolectric's test_config.properties.
import groovy.xml.XmlSlurper
import org.apache.maven.model.Dependency
import org.apache.maven.model.Exclusion

def repoUrl = "https://repo.maven.apache.org/maven2"
def local = new File(System.getProperty("user.home"), ".m2/repository")
def base = project.basedir
def target = new File(project.build.directory)
def appPackage = project.properties["android.package"]

File fetch(String repoUrl, File local, String g, String a, String v, String ext) {
    def path = "${g.replace('.', '/')}/$a/$v/$a-$v.$ext"
    def f = new File(local, path)
    if (f.isFile() && f.length() > 0) return f
    f.parentFile.mkdirs()
    def conn = new URL("$repoUrl/$path").openConnection()
    if (conn.responseCode != 200) return null
    def tmp = new File(f.path + ".part")
    tmp.withOutputStream { it << conn.inputStream }
    tmp.renameTo(f)
    return f
}

def poms = [:]
def readPom
readPom = { String g, String a, String v ->
    def key = "$g:$a:$v"
    if (poms.containsKey(key)) return poms[key]
    def f = fetch(repoUrl, local, g, a, v, "pom")
    if (f == null) { poms[key] = null; return null }
    def x = new XmlSlurper().parse(f)
    def props = [:]
    def mgmt = [:]
    if (x.parent.artifactId.text()) {
        def p = readPom(x.parent.groupId.text(), x.parent.artifactId.text(), x.parent.version.text())
        if (p == null) throw new IllegalStateException("no parent POM for $key")
        props.putAll(p.props)
        mgmt.putAll(p.mgmt)
    }
    def gid = x.groupId.text() ?: x.parent.groupId.text()
    def ver = x.version.text() ?: x.parent.version.text()
    props["project.groupId"] = gid
    props["project.version"] = ver
    props["pom.version"] = ver
    x.properties.children().each { props[it.name()] = it.text() }
    def expand = { String s -> s?.replaceAll(/\$\{([^}]+)\}/) { all, n -> props.containsKey(n) ? props[n] : all } }
    x.dependencyManagement.dependencies.dependency.each { d ->
        def dg = expand(d.groupId.text()), da = expand(d.artifactId.text()), dv = expand(d.version.text())
        if (d.scope.text() == "import") {
            mgmt.putAll(readPom(dg, da, dv).mgmt)
        } else {
            mgmt["$dg:$da"] = dv
        }
    }
    def deps = []
    x.dependencies.dependency.each { d ->
        def scope = d.scope.text() ?: "compile"
        if (!(scope in ["compile", "runtime"]) || d.optional.text() == "true") return
        def dg = expand(d.groupId.text()), da = expand(d.artifactId.text())
        def dv = expand(d.version.text()) ?: mgmt["$dg:$da"]
        deps << [g: dg, a: da, v: dv.replaceAll(/[\[\]()]/, "").split(",")[0].trim(), type: d.type.text()]
    }
    poms[key] = [packaging: x.packaging.text() ?: "jar", props: props, mgmt: mgmt, deps: deps]
    return poms[key]
}

int cmpVersion(String a, String b) {
    def pa = a.split(/[.\-]/), pb = b.split(/[.\-]/)
    for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
        def x = i < pa.length ? pa[i] : "", y = i < pb.length ? pb[i] : ""
        if (x == y) continue
        if (x.isInteger() && y.isInteger()) return x.toInteger() <=> y.toInteger()
        if (x == "") return y.isInteger() ? -1 : 1
        if (y == "") return x.isInteger() ? 1 : -1
        if (x.isInteger()) return 1
        if (y.isInteger()) return -1
        return x <=> y
    }
    return 0
}

def pins = [:]
project.dependencyManagement?.dependencies?.each { pins["${it.groupId}:${it.artifactId}"] = it.version }
def skip = (project.properties["android.skip"] ?: "").split(",")*.trim().findAll { it } as Set
def roots = project.properties["android.libraries"].split(/[,\s]+/).findAll { it }.collect {
    def p = it.split(":"); [g: p[0], a: p[1], v: p[2]]
}

// Fixed point: walk from the roots with the versions chosen so far, keep the highest version
// asked for, until nothing changes.
def chosen = [:]
def rounds = 0
while (true) {
    def wanted = [:]
    def seen = [] as Set
    def queue = new ArrayDeque(roots)
    while (!queue.isEmpty()) {
        def d = queue.poll()
        def ga = "${d.g}:${d.a}".toString()
        if (ga in skip) continue
        def v = pins[ga] ?: d.v
        // A version the registry doesn't serve is not chosen.
        if ((!wanted[ga] || cmpVersion(v, wanted[ga]) > 0) && readPom(d.g, d.a, v) != null) wanted[ga] = v
        def use = pins[ga] ?: chosen[ga] ?: v
        if (!seen.add("$ga:$use")) continue
        readPom(d.g, d.a, use)?.deps?.each { queue.add(it) }
    }
    if (wanted == chosen) break
    if (chosen.size() > 0 && ++rounds > 20) throw new IllegalStateException("versions do not settle")
    chosen = wanted
}

// Unpack AARs and add every jar to the build.
def aarDir = new File(target, "aar")
def resDirs = []
def libPackages = []
chosen.each { ga, v ->
    def (g, a) = ga.split(":")
    def pom = readPom(g, a, v)
    def aar = pom.packaging == "aar" ? fetch(repoUrl, local, g, a, v, "aar") : null
    if (aar == null && pom.packaging == "aar") log.warn("no AAR for $ga:$v")
    if (aar == null) {
        def jar = fetch(repoUrl, local, g, a, v, "jar")
        if (jar == null) {
            aar = fetch(repoUrl, local, g, a, v, "aar")
            if (aar == null) { log.info("no artifact for $ga:$v"); return }
        } else {
            def dep = new Dependency(groupId: g, artifactId: a, version: v, scope: "compile")
            dep.addExclusion(new Exclusion(groupId: "*", artifactId: "*"))
            project.model.addDependency(dep)
            return
        }
    }
    def dir = new File(aarDir, "$a-$v")
    if (!new File(dir, "AndroidManifest.xml").exists()) {
        dir.mkdirs()
        def zip = new java.util.zip.ZipFile(aar)
        zip.entries().findAll { !it.directory }.each { e ->
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { it << zip.getInputStream(e) }
        }
        zip.close()
        patchRes(new File(dir, "res"))
    }
    def jars = [new File(dir, "classes.jar")] + (new File(dir, "libs").listFiles()?.findAll { it.name.endsWith(".jar") } ?: [])
    jars.findAll { it.exists() }.eachWithIndex { jar, i ->
        project.model.addDependency(new Dependency(groupId: g, artifactId: a + (i ? "-lib$i" : ""), version: v,
                scope: "system", systemPath: jar.absolutePath))
    }
    if (new File(dir, "res").isDirectory()) resDirs << new File(dir, "res")
    def pkg = new XmlSlurper().parse(new File(dir, "AndroidManifest.xml")).@package.text()
    if (pkg && pkg != appPackage) libPackages << pkg
}

// Robolectric's own AAR dependencies, which Maven resolves but can't put on the classpath.
(project.properties["android.testLibraries"] ?: "").split(/[,\s]+/).findAll { it }.each {
    def (g, a, v) = it.split(":")
    def dir = new File(aarDir, "$a-$v")
    if (!new File(dir, "classes.jar").exists()) {
        dir.mkdirs()
        def zip = new java.util.zip.ZipFile(fetch(repoUrl, local, g, a, v, "aar"))
        new File(dir, "classes.jar").withOutputStream { it << zip.getInputStream(zip.getEntry("classes.jar")) }
        zip.close()
    }
    project.model.addDependency(new Dependency(groupId: g, artifactId: a, version: v, scope: "system",
            systemPath: new File(dir, "classes.jar").absolutePath))
}

// aapt v1 rejects some newer resource syntax: rewrite it in the unpacked copy.
void patchRes(File res) {
    if (!res.isDirectory()) return
    def values = res.listFiles()?.findAll { it.name.startsWith("values") } ?: []
    def ids = [] as Set
    def declared = [] as Set
    res.eachFileRecurse { f ->
        if (!f.name.endsWith(".xml")) return
        def t = f.getText("UTF-8")
        t.findAll(/"@id\/(\w+)"/) { all, n -> ids << n }
    }
    values.each { dir ->
        dir.eachFile { f ->
            if (!f.name.endsWith(".xml")) return
            def t = f.getText("UTF-8")
            t.findAll(/<item[^>]*type="id"[^>]*name="(\w+)"|<id name="(\w+)"/) { all, n1, n2 -> declared << (n1 ?: n2) }
            def n = t.replaceAll(/<id name="(\w+)"\s*\/>/, '<item type="id" name="$1"/>')
                    .replaceAll(/<id name="(\w+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
                    .replaceAll(/(<attr name="android:\w+")\s+format="[^"]*"/, '$1')
                    .replaceAll(/<attr format="[^"]*" (name="android:\w+")/, '<attr $1')
                    .replaceAll(/<attr name="android:lStar"\s*\/>/, '<attr name="android_lStar" format="float"/>')
            if (n != t) f.setText(n, "UTF-8")
        }
    }
    // android:lStar (API 31) is unknown to aapt v1's framework: its styleable slot keeps its R name
    // through an app attr android_lStar, and colour lists keep their alpha only.
    res.eachFileRecurse { f ->
        if (f.parentFile.name.startsWith("color") && f.name.endsWith(".xml")) {
            def t = f.getText("UTF-8")
            def n = t.replaceAll(/\s*android:lStar="[^"]*"/, '').replaceAll(/\s*app:lStar="[^"]*"/, '')
            if (n != t) f.setText(n, "UTF-8")
        }
    }
    def missing = ids - declared
    if (missing) {
        def v = new File(res, "values")
        v.mkdirs()
        new File(v, "zz_forward_ids.xml").setText("<resources>\n" +
                missing.collect { "  <item type=\"id\" name=\"$it\"/>" }.join("\n") + "\n</resources>\n", "UTF-8")
    }
}

// aapt: the app's res first (highest priority), then each library's.
def gen = new File(target, "generated-sources/r")
def manifest = new File(base, "src/main/AndroidManifest.xml")
def apk = new File(target, "resources.ap_")
gen.mkdirs()
def cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--custom-package", appPackage,
           "-M", manifest.path, "-S", new File(base, "src/main/res").path]
resDirs.each { cmd += ["-S", it.path] }
def assets = new File(base, "src/main/assets")
if (assets.isDirectory()) cmd += ["-A", assets.path]
cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.path, "-F", apk.path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(err, err)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)

// The app's R: nested classes open, so that each library's R can extend them with the same ids.
def rFile = new File(gen, appPackage.replace('.', '/') + "/R.java")
rFile.text = rFile.text.replace("public static final class", "public static class")
def kinds = (rFile.text =~ /public static class (\w+)/).collect { it[1] }
libPackages.unique().each { pkg ->
    def f = new File(gen, pkg.replace('.', '/') + "/R.java")
    f.parentFile.mkdirs()
    f.text = "package $pkg;\n\npublic final class R {\n" +
            kinds.collect { "    public static final class $it extends ${appPackage}.R.$it {}\n" }.join() + "}\n"
}

// The sources compiled: src/main/java, the stand-ins and R.
project.compileSourceRoots.clear()
[new File(base, "src/main/java"), new File(base, "stubs/java"), gen].each { project.addCompileSourceRoot(it.path) }

// Robolectric finds the resources through this file.
def cfg = new File(target, "test-classes/com/android/tools/test_config.properties")
cfg.parentFile.mkdirs()
cfg.text = "android_resource_apk=${apk.path}\nandroid_merged_manifest=${manifest.path}\n" +
        "android_custom_package=$appPackage\n"

// Maven resolved the project's dependencies before this ran: make it resolve them again.
project.setDependencyArtifacts(null)
