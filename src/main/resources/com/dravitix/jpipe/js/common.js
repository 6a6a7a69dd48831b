// Run by every script engine before the filter's own scripts: awk-style output through "out".

// Output record separator, written at the end of each print.
var ORS = "\n";

// Output field separator, written between the values of one print.
var OFS = " ";

// Prints its arguments separated by OFS, then ORS.
function print() {
    out.print(Array.prototype.join.call(arguments, OFS) + ORS);
}

// Prints the fields input[1] .. input[NF - 1] separated by OFS, then ORS.
function printFields() {
    print.apply(this, input.slice(1, NF));
}
