// Helpers for the scripts of the mail reader and the mailer; runs after common.js.

// Mailer: addresses the message in msg (recipients separated by commas) and sets subject and text.
function compose(to, subject, text) {
  msg.setTo(to);
  msg.setSubject(subject);
  msg.setText(text);
}
