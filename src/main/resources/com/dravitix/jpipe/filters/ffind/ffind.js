// Run by the file finder after common.js. Its pattern sees "file" (a java.io.File), "depth"
// and "maxDepth".

// True when the file's name matches one of the shell patterns given ("*" any characters,
// "?" one character), as in matches("*.txt", "*.log").
function matches() {
    var name = String(file.getName());
    for (var i = 0; i < arguments.length; i++) {
        var re = String(arguments[i]).replace(/[.+^${}()|[\]\\]/g, "\\$&")
            .replace(/\*/g, ".*").replace(/\?/g, ".");
        if (new RegExp("^" + re + "$").test(name))
            return true;
    }
    return false;
}
